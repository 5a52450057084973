/*
 * Every RecyclerView callback forwards to a second hook with a default (count 0, view type 0, no
 * holder), so a subclass overrides whichever set it prefers. A subclass that overrides neither
 * creation method fails at the first row. RecyclerView enters through the payload form of
 * onBindViewHolder, which attaches the item click, runs a full or partial bind and may then start
 * loading the next page. Paging state lives in hasMore and loadingMore.
 */
package com.tellavo.zao.ui.base.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;

/**
 * Base list adapter. Subclasses give the data rows either with the RecyclerView names
 * (getItemCount, onCreateViewHolder, onBindViewHolder, getItemLayout) or with getDataCount,
 * getViewType, onCreateItemViewHolder and onBindItemViewHolder. A bind with payloads goes to
 * onPartialBind. Binding the last row while more pages exist asks the action listener for the
 * next page; finishRefresh, finishLoadMore and loadMoreFailed end that request.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private ItemModel emptyItem;
    private OnActionListener actionListener;
    private OnItemClickListener2 itemClickListener;
    /**
     * Set only by finishRefresh and finishLoadMore. It is false until the first of them reports
     * more pages, so no page is requested before that.
     */
    private boolean hasMore;
    /**
     * True from the moment a next page is requested until finishRefresh, finishLoadMore or
     * loadMoreFailed runs. It keeps a rebind of the last row from asking again.
     */
    private boolean loadingMore;

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    public int getDataCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public int getViewType(int position) {
        return getItemLayout(position);
    }

    public int getItemLayout(int position) {
        return 0;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public VH onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reached only when a subclass overrides neither onCreateViewHolder nor this method.
        throw new IllegalStateException("no holder for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    public void onBindItemViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position, @NonNull List<Object> payloads) {
        // The click listener is attached only on full binds; a partial bind keeps the one set
        // earlier. The position is read at click time, so a row that moved since binding reports
        // its current position, and a row being removed (NO_POSITION) reports nothing.
        if (itemClickListener != null && payloads.isEmpty()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onPartialBind(holder, position, payloads);
        }
        // Example: with 20 rows and hasMore true, binding position 19 sets loadingMore and
        // requests the next page. Binding 19 again before the request ends asks nothing.
        if (position == getItemCount() - 1 && hasMore && !loadingMore && actionListener != null) {
            loadingMore = true;
            // Posting runs onAction after this bind returns, rather than inside the layout pass
            // that is binding the row.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    actionListener.onAction();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public void onPartialBind(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Without an override, a payload bind falls back to a full bind of the row.
        onBindViewHolder((VH) holder, position);
    }

    public void setEmptyItem(ItemModel emptyItem) {
        this.emptyItem = emptyItem;
    }

    public ItemModel getEmptyItem() {
        return emptyItem;
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public int getHeaderCount() {
        return 0;
    }

    public boolean isFullSpan(int position) {
        return false;
    }

    /** Redraws every row after the data list changed in place. */
    public void d() {
        notifyDataSetChanged();
    }

    /**
     * A refresh and a loaded page end the same way: they record whether more pages exist and allow
     * the next request.
     */
    public void finishRefresh(boolean hasMore) {
        this.hasMore = hasMore;
        loadingMore = false;
    }

    public void finishLoadMore(boolean hasMore) {
        this.hasMore = hasMore;
        loadingMore = false;
    }

    /**
     * hasMore stays as it was, so binding the last row again retries the same page.
     */
    public void loadMoreFailed() {
        loadingMore = false;
    }
}

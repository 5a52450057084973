/*
 * Keeps headers, data models and footers in separate lists and rebuilds the combined row list on
 * every call to rows(), so counts and position lookups always match the current lists. Every list
 * change calls notifyDataSetChanged, except notifyModelChanged, which looks up the row's position
 * first. getItemViewType records the first model seen for each layout id; onCreateViewHolder
 * inflates that layout, builds the holder with that model's creator, and then lets the event hooks
 * and the row listeners attach. Binding stores the model on the holder, so the recycle, attach and
 * detach callbacks reach the same model.
 */
package com.talvetra.framework.cement;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.talvetra.framework.cement.eventhook.EventHook;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over cement models. Rows are the headers, then the data models (or the
 * empty-state model once data was set and none came), then the footers. The view type of a row is
 * its model's layout id. Event hooks attach their listeners when a matching holder is created.
 */
public class CementAdapter extends RecyclerView.Adapter<CementViewHolder> {

  /** Builds a row's holder from its inflated view. */
  public interface IViewHolderCreator<VH extends CementViewHolder> {
    /**
     * The view is already inflated from the model's layout with the RecyclerView as parent, but
     * not attached to it.
     */
    VH create(@NonNull View view);
  }

  public interface OnItemClickListener {
    void onClick(@NonNull View itemView, @NonNull CementViewHolder viewHolder, int position,
        @NonNull CementModel<?> model);
  }

  /** Long click on a row; true when handled. */
  public interface OnItemLongClickListener {
    boolean onLongClick(@NonNull View itemView, @NonNull CementViewHolder viewHolder, int position,
        @NonNull CementModel<?> model);
  }

  private final List<CementModel<?>> headers = new ArrayList<>();
  private final List<CementModel<?>> dataList = new ArrayList<>();
  private final List<CementModel<?>> footers = new ArrayList<>();
  @Nullable private CementModel<?> emptyModel;
  /**
   * Set by the first add or update and not cleared by clearData. An adapter that was never given
   * data shows no empty model, while one cleared afterwards does.
   */
  private boolean dataSet;
  /**
   * Only stored and returned; the adapter adds no row for it.
   */
  private boolean hasMore;
  /**
   * Maps a layout id to the first model seen with it; every model sharing that layout gets its
   * holder from this model's creator.
   */
  private final SparseArray<CementModel<?>> typeModels = new SparseArray<>();
  /**
   * Hooks attach when a holder is created, so a hook added later misses holders that already
   * exist.
   */
  private final List<EventHook<?>> eventHooks = new ArrayList<>();
  @Nullable private OnItemClickListener onItemClickListener;
  @Nullable private OnItemLongClickListener onItemLongClickListener;

  // ---- rows

  private List<CementModel<?>> rows() {
    // Example: two headers, no data after data was set, an empty model and one footer give [h0,
    // h1, empty, f0], count 4; without the empty model the count is 3.
    List<CementModel<?>> rows = new ArrayList<>(headers);
    if (dataList.isEmpty() && dataSet && emptyModel != null) {
      rows.add(emptyModel);
    } else {
      rows.addAll(dataList);
    }
    rows.addAll(footers);
    return rows;
  }

  @Override
  public int getItemCount() {
    return rows().size();
  }

  @Nullable
  public CementModel<?> getModel(int position) {
    List<CementModel<?>> rows = rows();
    // An out-of-range position, such as -1 from getAdapterPosition on a removed holder, yields
    // null instead of throwing.
    return position >= 0 && position < rows.size() ? rows.get(position) : null;
  }

  @Nullable
  public CementModel<?> getModelAt(int position) {
    return getModel(position);
  }

  public int getModelPosition(@NonNull CementModel<?> model) {
    // Searches the combined rows with equals, so the index includes the headers; returns -1 when
    // the model is absent.
    return rows().indexOf(model);
  }

  public List<CementModel<?>> getDataList() {
    // Returns the live list; changing it directly triggers no notify, and this and the two getters
    // below return the same list.
    return dataList;
  }

  public List<CementModel<?>> getDataModels() {
    return dataList;
  }

  public List<CementModel<?>> getModels() {
    return dataList;
  }

  public List<CementModel<?>> getHeaders() {
    return headers;
  }

  public List<CementModel<?>> getFooters() {
    return footers;
  }

  public boolean hasMore() {
    return hasMore;
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  public boolean isEmpty() {
    return dataList.isEmpty();
  }

  // ---- headers / footers / empty state

  public void addHeader(@NonNull CementModel<?> model) {
    headers.add(model);
    notifyDataSetChanged();
  }

  public void removeHeader(@NonNull CementModel<?> model) {
    if (headers.remove(model)) {
      notifyDataSetChanged();
    }
  }

  public void addFooter(@NonNull CementModel<?> model) {
    footers.add(model);
    notifyDataSetChanged();
  }

  public void removeFooter(@NonNull CementModel<?> model) {
    if (footers.remove(model)) {
      notifyDataSetChanged();
    }
  }

  public void setEmptyModel(@Nullable CementModel<?> model) {
    emptyModel = model;
    notifyDataSetChanged();
  }

  // ---- data

  public void addModel(@NonNull CementModel<?> model) {
    dataList.add(model);
    dataSet = true;
    notifyDataSetChanged();
  }

  public void addModel(int index, @NonNull CementModel<?> model) {
    // The index is clamped into the list: -3 becomes 0, and 10 on a list of four becomes 4.
    dataList.add(Math.max(0, Math.min(index, dataList.size())), model);
    dataSet = true;
    notifyDataSetChanged();
  }

  public void addModels(@NonNull Collection<? extends CementModel<?>> models) {
    // An empty collection still sets dataSet, so the empty model can appear.
    dataList.addAll(models);
    dataSet = true;
    notifyDataSetChanged();
  }

  public void addModels(@NonNull Collection<? extends CementModel<?>> models, boolean hasMore) {
    // hasMore is set before addModels notifies, so observers already see the new value.
    this.hasMore = hasMore;
    addModels(models);
  }

  public void addAll(@NonNull Collection<? extends CementModel<?>> models) {
    addModels(models);
  }

  public void addDataList(@NonNull Collection<? extends CementModel<?>> models, boolean hasMore) {
    addModels(models, hasMore);
  }

  public void updateDataList(@NonNull Collection<? extends CementModel<?>> models) {
    // Clear, then add, with the single notify coming from addModels.
    dataList.clear();
    addModels(models);
  }

  public void updateDataList(@NonNull Collection<? extends CementModel<?>> models, boolean hasMore) {
    this.hasMore = hasMore;
    updateDataList(models);
  }

  public void setModels(@NonNull Collection<? extends CementModel<?>> models, boolean hasMore) {
    // Appends exactly like addModels; replacing the data goes through updateDataList.
    addModels(models, hasMore);
  }

  public void setItems(@NonNull Collection<? extends CementModel<?>> models) {
    updateDataList(models);
  }

  public void removeModel(@NonNull CementModel<?> model) {
    if (dataList.remove(model)) {
      notifyDataSetChanged();
    }
  }

  public void clearData() {
    // dataSet stays true, so after clearing, the empty model takes the data rows' place.
    dataList.clear();
    notifyDataSetChanged();
  }

  public void clearModels() {
    clearData();
  }

  public void clear() {
    clearData();
  }

  public void notifyModelChanged(@Nullable CementModel<?> model) {
    notifyModelChanged(model, null);
  }

  public void notifyModelChanged(@Nullable CementModel<?> model, @Nullable Object payload) {
    // The position is in the combined rows. A null model or one not in the rows sends no
    // notification.
    int position = model == null ? -1 : getModelPosition(model);
    if (position >= 0) {
      notifyItemChanged(position, payload);
    }
  }

  // ---- listeners

  public void addEventHook(@NonNull EventHook<?> hook) {
    eventHooks.add(hook);
  }

  public void addListener(@NonNull EventHook<?> hook) {
    addEventHook(hook);
  }

  public void setListener(@NonNull EventHook<?> hook) {
    addEventHook(hook);
  }

  public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  public void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
    onItemLongClickListener = listener;
  }

  // ---- RecyclerView.Adapter

  @Override
  public int getItemViewType(int position) {
    CementModel<?> model = getModel(position);
    // The layout id doubles as the view type, and onCreateViewHolder inflates it directly.
    int type = model.getLayout();
    // Only the first model per layout is kept; later models with the same layout reuse its
    // creator.
    if (typeModels.get(type) == null) {
      typeModels.put(type, model);
    }
    return type;
  }

  @NonNull
  @Override
  public CementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    CementModel<?> model = typeModels.get(viewType);
    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    // The holder comes from the creator of the model recorded for this view type.
    final CementViewHolder holder = model.getChangeCallback().create(view);
    // Each hook attaches once per holder here, not once per bind.
    for (EventHook<?> hook : eventHooks) {
      hook.attach(holder, this);
    }
    if (onItemClickListener != null) {
      holder.itemView.setOnClickListener(v -> {
        // The position is read at click time because the holder may have moved since it was
        // created; -1 makes getModel return null, and the listener is skipped.
        int position = holder.getAdapterPosition();
        CementModel<?> m = getModel(position);
        if (m != null) {
          onItemClickListener.onClick(v, holder, position, m);
        }
      });
    }
    if (onItemLongClickListener != null) {
      holder.itemView.setOnLongClickListener(v -> {
        int position = holder.getAdapterPosition();
        CementModel<?> m = getModel(position);
        // With no model, the long click is reported as not handled.
        return m != null && onItemLongClickListener.onLongClick(v, holder, position, m);
      });
    }
    return holder;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void onBindViewHolder(@NonNull CementViewHolder holder, int position) {
    CementModel model = getModel(position);
    // Stored so that the recycle and window callbacks below can reach the bound model.
    holder.model = model;
    model.bindData(holder);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void onBindViewHolder(@NonNull CementViewHolder holder, int position,
      @NonNull List<Object> payloads) {
    // Empty payloads mean a full bind, as RecyclerView expects.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
      return;
    }
    CementModel model = getModel(position);
    holder.model = model;
    model.bindData(holder, payloads);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void onViewRecycled(@NonNull CementViewHolder holder) {
    CementModel model = holder.model;
    if (model != null) {
      model.unbind(holder);
    }
    // Cleared so that a recycled holder no longer points at its old model.
    holder.model = null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void onViewAttachedToWindow(@NonNull CementViewHolder holder) {
    CementModel model = holder.model;
    if (model != null) {
      model.onViewAttached(holder);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void onViewDetachedFromWindow(@NonNull CementViewHolder holder) {
    CementModel model = holder.model;
    if (model != null) {
      model.onViewDetached(holder);
    }
  }
}

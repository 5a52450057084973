/*
 * Shows MenuItem2 entries as rows with a title, using the list passed to the constructor as is.
 * Each item's type becomes its view type, but every type inflates the same item_laboratory layout.
 * A click reports the item's current index in the list through the raw ItemClickListener.
 */
package com.tellavo.zao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.activity.LaboratoryActivity;
import com.tellavo.zao.ui.adapter2.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class LaboratoryListAdapter extends BaseListAdapter {

    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private List<LaboratoryActivity.MenuItem2> items = new ArrayList<>();

    private Context context;

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return createLaboratoryHolder(parent, viewType);
    }

    public LaboratoryListAdapter(Context context, List<LaboratoryActivity.MenuItem2> items) {
        this.items = items;
        this.context = context;
    }

    class LaboratoryViewHolder extends BaseViewHolder {
        private TextView nameView;


        public LaboratoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
        }

        void bindLaboratory(LaboratoryActivity.MenuItem2 item) {
            nameView.setText(item.title);
        }

    }

    /**
     * viewType is ignored, so items of different types share one holder and layout.
     */
    public LaboratoryViewHolder createLaboratoryHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_laboratory, parent, false);
        return new LaboratoryViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {
        final LaboratoryActivity.MenuItem2 boundItem = items.get(position);
        // A click handler is attached only when a listener exists at bind time; rows bound before
        // setItemClickListener stay without one until they are rebound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // position is looked up from the bound item at click time and boxed to Integer for the raw listener.
                    int current = items.indexOf(boundItem);
                    // indexOf compares with equals, so among equal duplicates the first index is
                    // reported; an item removed since binding gives -1 and no callback.
                    if (current >= 0) {
                        itemClickListener.onItemClick(current);
                    }
                }
            });
        }
        if (holder instanceof LaboratoryViewHolder) {
            ((LaboratoryViewHolder) holder).bindLaboratory(items.get(position));
        }


    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int viewTypeAt(int position) {
        return items.get(position).type;
    }


}

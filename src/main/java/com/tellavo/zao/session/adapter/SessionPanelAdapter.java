/*
 * Feeds a list of ChatGifType items into a bottom panel, with one GifPanelViewHolder per item and
 * a single view type. Each bind attaches a click listener that passes the item to the inherited
 * itemClickListener. It also hands the holder the current selectedIndex, which setSelectedIndex
 * changes before rebinding all rows.
 */
package com.tellavo.zao.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellavo.zao.R;
import com.tellavo.zao.session.bean.ChatGifType;
import com.tellavo.zao.session.holder.GifPanelViewHolder;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.adapter2.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class SessionPanelAdapter extends BaseListAdapter {

    /**
     * Held by reference from the constructor, so later changes to that list show up here after a
     * refresh.
     */
    private List<ChatGifType> items;

    private int selectedIndex;

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public SessionPanelAdapter(List<ChatGifType> data) {
        items = data;
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gif_panel_bottom, parent, false);
        return new GifPanelViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {
        if (holder instanceof GifPanelViewHolder) {
            final ChatGifType item = items.get(position);
            // The listener is replaced on every bind, so a recycled view always reports the item
            // it now shows; VdsAgent records the click before the app listener runs.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            ((GifPanelViewHolder) holder).bind(item, selectedIndex);
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int viewTypeAt(int position) {
        return 0;
    }
}

/*
 * Lists plain strings as tappable dialog rows, all using one layout and view type 0. bindItem sets
 * each row's text and a click handler that sends that row's string to the inherited
 * itemClickListener, doing nothing when none is set. The list is the caller's, held by reference.
 */
package com.tellavo.zao.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends BaseListAdapter {

    List<String> options = new ArrayList<>();

    public OptionListAdapter(List<String> options) {
        this.options = options;
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and its root view must be a TextView for the cast in
        // bindText.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_dialog_list_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {
        // A new handler is set on each bind and reads the string at the bound position when
        // tapped. VdsAgent.onClick first reports the tap to GrowingIO.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(options.get(position));
                }
            }
        });
        if (holder instanceof OptionViewHolder) {
            ((OptionViewHolder) holder).bindText(options.get(position));
        }
    }

    @Override
    public int getDataCount() {
        return options.size();
    }

    @Override
    public int viewTypeAt(int position) {
        // One view type for every row.
        return 0;
    }

    class OptionViewHolder extends BaseViewHolder {

        public OptionViewHolder(View view) {
            super(view);
        }

        void bindText(String text) {
            TextView textView = (TextView) this.itemView;
            textView.setText(text);
        }
    }
}

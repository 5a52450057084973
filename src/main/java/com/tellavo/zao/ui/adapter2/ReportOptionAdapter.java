/*
 * Shows a list of text options, each row being a single TextView. The option whose text is exactly
 * "举报" is drawn in the report color, and every other option in the normal color. A tap on a row
 * passes that row's string to the itemClickListener inherited from BaseListAdapter, if one is set.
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

public class ReportOptionAdapter extends BaseListAdapter {

    /**
     * The empty list is replaced by the constructor's argument and is read directly for the count
     * and the row text.
     */
    List<String> items = new ArrayList<>();

    public ReportOptionAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_make_video_dialog_list_option, parent, false);
        return new ReportOptionViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {

        // Set again on every bind, so a recycled row's new listener replaces the old one; the
        // position is fixed at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position));
                }
            }
        });

        if (holder instanceof ReportOptionViewHolder)
            ((ReportOptionViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int viewTypeAt(int position) {
        return 0;
    }

    class ReportOptionViewHolder extends BaseViewHolder {


        public ReportOptionViewHolder(View itemView) {
            super(itemView);
        }

        void bind(String txt) {
            // Both branches set a color, because a recycled row may have shown the report option
            // before.
            if ("举报".equals(txt)) {
                ((TextView) itemView).setTextColor(itemView.getContext().getResources().getColor(R.color.make_video_btm_list_report));
            }else{
                ((TextView) itemView).setTextColor(itemView.getContext().getResources().getColor(R.color.btm_list_normal_color));
            }
            ((TextView) itemView).setText(txt);
        }
    }
}

/*
 * Lists ReportModel entries as tappable dialog rows, sharing the option-list row layout and a
 * single view type 0. bindItem shows each report's text and sets a click handler that passes the
 * whole ReportModel, not just its text, to the inherited itemClickListener when one is set. The
 * list is the caller's, held by reference.
 */
package com.tellavo.zao.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class ReportListAdapter extends BaseListAdapter {

    List<ReportModel> reports = new ArrayList<>();

    public ReportListAdapter(List<ReportModel> reports) {
        this.reports = reports;
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The row's root must be a TextView, since ReportViewHolder casts itemView to one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_dialog_list_option, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {
        // The handler is replaced on each bind and looks the report up at the bound position when
        // tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(reports.get(position));
                }
            }
        });
        if (holder instanceof ReportViewHolder) {
            ((ReportViewHolder) holder).bind(reports.get(position));
        }
    }

    @Override
    public int getDataCount() {
        return reports.size();
    }

    @Override
    public int viewTypeAt(int position) {
        return 0;
    }

    class ReportViewHolder extends BaseViewHolder {

        public ReportViewHolder(View view) {
            super(view);
        }

        void bind(ReportModel report) {
            TextView textView = (TextView) this.itemView;
            textView.setText(report.getText());
        }
    }
}

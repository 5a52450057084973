package com.tellavo.zao.ui.base;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/** Plain holder of the expression grid rows. */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}

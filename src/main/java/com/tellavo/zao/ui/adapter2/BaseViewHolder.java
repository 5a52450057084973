/*
 * Common holder type that BaseListAdapter subclasses create in newViewHolder and receive in
 * bindItem.
 */
package com.tellavo.zao.ui.adapter2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

}

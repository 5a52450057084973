/*
 * Splits RecyclerView.Adapter duties into four abstract hooks: creation, binding, count and view
 * type pass straight to newViewHolder, bindItem, getDataCount and viewTypeAt, with
 * createItemHolder and bindItemHolder as overridable steps in between.
 */
package com.tellavo.zao.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.ui.adapter2.BaseViewHolder;

public abstract class BaseListAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Raw and public; it may be null, and each subclass decides whether to check it and what
     * object it passes to onItemClick.
     */
    public ItemClickListener itemClickListener;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void bindItemHolder(BaseViewHolder holder, final int position) {
        bindItem(holder, position);
    }


    @Override
    public int getItemCount() {
        return getDataCount();
    }


    @Override
    public int getItemViewType(int position) {
        return viewTypeAt(position);
    }

    public abstract int getDataCount();

    public abstract int viewTypeAt(int position);

    public abstract BaseViewHolder newViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(BaseViewHolder holder, final int position);


    /**
     * T is the object a row reports on click, such as a position or a data item.
     */
    public interface ItemClickListener<T>{
        void onItemClick(T data);
    }

}

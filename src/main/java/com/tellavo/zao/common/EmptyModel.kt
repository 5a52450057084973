/*
 * Cement list model for an empty-state row. It inflates data_list_empty, and bindData writes the
 * text given at construction into the tv_empty_text view.
 */
package com.tellavo.zao.common

import android.view.View
import android.widget.TextView
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.CementAdapter
import com.tellavo.zao.R

/**
 * The row a list shows when it has nothing: one line of text.
 */
class EmptyModel(private val text: String) : CementModel<EmptyModel.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.data_list_empty

    override fun bindData(holder: ViewHolder) {
        super.bindData(holder)
        holder.textView.text = text
    }

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ViewHolder> = CementAdapter.IViewHolderCreator { view: View -> ViewHolder(view) }

    class ViewHolder(itemView: View) : CementViewHolder(itemView) {
        /**
         * The text view is looked up once when the holder is created, not on every bind.
         */
        val textView: TextView = itemView.findViewById(R.id.tv_empty_text)
    }
}

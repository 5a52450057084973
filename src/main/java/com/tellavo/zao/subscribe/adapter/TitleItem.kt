/*
 * A list row that shows a single string, and the title also serves as the row's label. bind writes
 * it into the tv_title text view. getChangeCallback returns a new creator object on each call,
 * which wraps the inflated listitem_subscribe_title view in a TitleViewHolder.
 */
package com.tellavo.zao.subscribe.adapter

import android.view.View
import android.widget.TextView

import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class TitleItem(private val title: String) :
  BaseRecyclerItem<TitleItem.TitleViewHolder>() {
  override fun getLabel(): String {
    return title
  }

  override fun bind(holder: TitleViewHolder) {
    holder.titleView.text = title
  }

  override fun getChangeCallback(): CementAdapter.IViewHolderCreator<TitleViewHolder> {
    return object : CementAdapter.IViewHolderCreator<TitleViewHolder> {
      override fun create(view: View): TitleViewHolder {
        return newViewHolder(view)
      }

      fun newViewHolder(view: View): TitleViewHolder {
        return TitleViewHolder(view)
      }
    }
  }

  override fun getLayout(): Int {
    return R.layout.listitem_subscribe_title
  }

  inner class TitleViewHolder(itemView: View) : CementViewHolder(itemView) {
    /**
     * Looked up once per holder; the cast fails if tv_title is absent or is not a TextView.
     */
    val titleView: TextView = itemView.findViewById<View>(R.id.tv_title) as TextView

  }
}

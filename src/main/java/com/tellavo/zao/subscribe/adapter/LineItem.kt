/*
 * A list row that only inflates the listitem_subscribe_line layout and binds no data. Its label is
 * an empty string, so every instance looks the same, and the shared LineCreator object builds its
 * plain view holder.
 */
package com.tellavo.zao.subscribe.adapter

import android.view.View

import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class LineItem : BaseRecyclerItem<LineItem.LineViewHolder>() {
  override fun getChangeCallback(): CementAdapter.IViewHolderCreator<LineViewHolder> {
    return LineCreator
  }

  /**
   * Returns the same empty label for every instance, since the row carries no data of its own.
   */
  override fun getLabel(): String {
    return ""
  }

  override fun bind(holder: LineViewHolder) {
  }

  override fun getLayout(): Int {
    return R.layout.listitem_subscribe_line
  }

  class LineViewHolder(itemView: View) : CementViewHolder(itemView)

  object LineCreator :
    CementAdapter.IViewHolderCreator<LineViewHolder> {
    override fun create(view: View): LineViewHolder {
      return newViewHolder(view)
    }

    fun newViewHolder(view: View): LineViewHolder {
      return LineViewHolder(view)
    }
  }
}

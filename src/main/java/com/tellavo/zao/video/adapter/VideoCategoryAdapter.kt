/*
 * Adapter for a category picker that mixes full-width section titles with single-column category
 * cells in a three-column grid. The layout id doubles as the view type. An entry with no category
 * maps to the title layout, and any other to the cell layout. onCreateItemViewHolder inflates that
 * id and picks the matching holder. Taps on cells resolve the current position and pass its
 * Category to the optional listener.
 */
package com.tellavo.zao.video.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tellavo.zao.R
import com.tellavo.zao.models.db.Category
import com.tellavo.zao.ui.base.BaseViewHolder
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerAdapter
import com.tellavo.zao.video.bean.VideoSelection

class VideoCategoryAdapter(
    private val dataList: MutableList<VideoSelection>,
    private val clickListener: OnCategoryClickListener?
) : BaseRecyclerAdapter<BaseViewHolder>() {

    companion object

    fun interface OnCategoryClickListener {
        fun onCategoryClick(view: View, category: Category)
    }

    override fun getDataCount(): Int {
        return dataList.size
    }

    override fun getViewType(position: Int): Int {
        return if (getItemAt(position).hasNoCategory()) {
            R.layout.listitem_category_title
        } else {
            R.layout.listitem_video_category
        }
    }

    // Title rows span all three columns; category cells take one.
    fun getSpanSize(position: Int): Int {
        // Out-of-range positions also get 3 spans, so a lookup during a data change doesn't throw.
        // For example, with 5 entries, position 5 returns 3.
        return if (position < 0 || position >= dataList.size
            || getItemAt(position).hasNoCategory()
        ) {
            3
        } else {
            1
        }
    }

    private fun getItemAt(position: Int): VideoSelection {
        return dataList[position]
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return if (viewType == R.layout.listitem_category_title) {
            CategoryTitleViewHolder(view)
        } else {
            CategoryCellViewHolder(view)
        }
    }

    override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is BaseVideoViewHolder) {
            holder.bind(getItemAt(position))
            if (holder !is CategoryTitleViewHolder) {
                // Title rows get no click listener. The position is read at click time and checked
                // against the list, so a row moved or removed after binding resolves to its
                // current entry or is skipped.
                holder.itemView.setOnClickListener { view ->
                    val clickedPosition = holder.adapterPosition
                    if (clickedPosition in dataList.indices) {
                        clickListener?.onCategoryClick(view, getItemAt(clickedPosition).category!!)
                    }
                }
            }
        }
    }
}

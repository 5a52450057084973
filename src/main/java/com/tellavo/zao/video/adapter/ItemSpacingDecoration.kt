/*
 * Adds 20dp above the cells at adapter positions 0 to 2, and 20dp below the last three positions
 * when their holder is a CategoryCellViewHolder, which suits a three-column grid.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.tellavo.zao.util.ViewUtils

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    // extra space above the first row and below the last row of cells
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount
        val position = parent.getChildAdapterPosition(view)
        val viewHolder = parent.getChildViewHolder(view)
        if (position < 3) {
            outRect.top = ViewUtils.dpToPx(20f)
        }
        // The bottom space depends on the holder type, so other view types in the last three
        // positions get no bottom offset.
        if (position >= itemCount - 3 && viewHolder is CategoryCellViewHolder) {
            outRect.bottom = ViewUtils.dpToPx(20f)
        }
    }
}

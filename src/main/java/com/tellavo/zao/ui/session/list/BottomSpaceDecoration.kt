/*
 * Adds 45 dp of space below the last adapter row only, so the list ends with a gap; every other
 * row keeps zero offsets.
 */
package com.tellavo.zao.ui.session.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.util.ViewUtils

class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.getAdapter();
        // The !! throws if the RecyclerView has no adapter attached when it is laid out.
        val count = adapter!!.itemCount;          //一共多少条数据
        val position = parent.getChildAdapterPosition(view);
        if (position == count - 1) {   //最后一个设置bottom为45dp
            outRect.bottom = ViewUtils.dpToPx(45f)
        }
    }
}

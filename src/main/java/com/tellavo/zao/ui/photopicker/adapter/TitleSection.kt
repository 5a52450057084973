/*
 * Supplies a title row for the photo picker grid, whose only binding work is making the row span
 * every column of the staggered grid.
 */
package com.tellavo.zao.ui.photopicker.adapter

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tellavo.zao.R

class TitleSection : com.talvetra.framework.cement.CementModel<TitleSection.TitleHolder>() {
    override fun getLayoutRes(): Int = R.layout.listitem_photo_picker_title

    override fun bindData(holder: TitleHolder) {
        // The cast fails with ClassCastException unless the outer list uses
        // StaggeredGridLayoutManager.
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true
    }

    override fun getViewHolderCreator(): com.talvetra.framework.cement.CementAdapter.IViewHolderCreator<TitleHolder> = TitleHolderFactory

    class TitleHolder(itemView: View) : com.talvetra.framework.cement.CementViewHolder(itemView)

    private object TitleHolderFactory : com.talvetra.framework.cement.CementAdapter.IViewHolderCreator<TitleHolder> {
        /**
         * Wraps each view inflated from the layout above in a plain holder.
         */
        override fun create(view: View): TitleHolder = TitleHolder(view)
    }
}

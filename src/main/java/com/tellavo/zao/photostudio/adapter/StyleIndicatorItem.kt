/*
 * A small indicator item that shows a selected or unselected drawable for one style, identified by
 * the style id passed in.
 */
package com.tellavo.zao.photostudio.adapter

import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class StyleIndicatorItem(private val styleId: String) : BaseRecyclerItem<StyleIndicatorItem.IndicatorViewHolder>() {

    private var selected = false

    /**
     * This takes effect only when the adapter rebinds this item.
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun getChangeCallback(): CementAdapter.IViewHolderCreator<IndicatorViewHolder> {
        return object : CementAdapter.IViewHolderCreator<IndicatorViewHolder> {
            override fun create(view: View): IndicatorViewHolder {
                return IndicatorViewHolder(view)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.listitem_photo_studio_style_indicator
    }

    override fun bindViewHolder(holder: IndicatorViewHolder) {
        super.bindViewHolder(holder)
        // It picks between two drawables only; unlike the style items, there is no disabled or
        // faded state here.
        holder.indicatorView.setImageResource(
            if (selected)
                R.drawable.ic_photo_studio_indicator_style_selected else
                R.drawable.ic_photo_studio_indicator_style_unselected
        )
    }

    class IndicatorViewHolder(itemView: View) : CementViewHolder(itemView) {

        /**
         * Without !!, this is a platform type that can be null, so a missing id only fails later,
         * in setImageResource at bind time.
         */
        val indicatorView = itemView.findViewById<ImageView>(R.id.iv_indicator)
    }

    /**
     * The label is the constructor's style id, unchanged.
     */
    override fun getLabel(): String {
        return styleId
    }
}

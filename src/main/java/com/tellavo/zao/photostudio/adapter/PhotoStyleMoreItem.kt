/*
 * A list item for a photo style in the more-styles layout. It is built like PhotoStyleItem, but
 * loads its cover through ImageLoader behind a rounded, single-color placeholder. Callers mark
 * selection with setSelected before the adapter rebinds. bindViewHolder then derives opacity and
 * name color from the selected, enabled and loaded flags.
 */
package com.tellavo.zao.photostudio.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.ViewUtils
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class PhotoStyleMoreItem(val style: PhotoStyle) : BaseRecyclerItem<PhotoStyleMoreItem.MoreStyleViewHolder>() {

    private var selected = false
    private var enabled = true
    private var loaded = true

    /**
     * This only stores the flag; the view changes on the next bindViewHolder, so the caller must
     * have the adapter rebind this item.
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun getChangeCallback(): CementAdapter.IViewHolderCreator<MoreStyleViewHolder> {
        return object : CementAdapter.IViewHolderCreator<MoreStyleViewHolder> {
            override fun create(item: View): MoreStyleViewHolder {
                return MoreStyleViewHolder(item)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.listitem_photo_studio_more_style
    }

    override fun bindViewHolder(holder: MoreStyleViewHolder) {
        // Same rule as in PhotoStyleItem: enabled with loaded=false and selected=false gives 0.5,
        // and selecting it restores 1.0.
        holder.rootView.alpha = if (!enabled || (!loaded && !selected)) 0.5f else 1.0f
        holder.nameView.setTextColor(
            AppDirs.getApplication().resources.getColor(
                if (!enabled)
                    R.color.text_color_3C else
                if (selected)
                    R.color.barbiePink else
                    R.color.text_color_3C
            )
        )

        holder.nameView.text = style.name
        // A fresh random color is drawn on every bind, so a rebound item's placeholder can change
        // color.
        val placeholder = GradientDrawable().apply {
            // One color for both gradient stops
            val color = CommonUtil.getRandomColor()
            setColors(intArrayOf(color, color))
            // 72dp is converted to pixels for the current screen density.
            cornerRadius = ViewUtils.dpToPx(72f).toFloat()
        }
        ImageLoader.fromUrl(style.coverUrl).setPlaceholder(placeholder).into(holder.coverView)
    }

    class MoreStyleViewHolder(itemView: View) : CementViewHolder(itemView) {
        val rootView: ViewGroup = itemView.findViewById<ViewGroup>(R.id.root)!!
        val coverView: ImageView = itemView.findViewById<ImageView>(R.id.iv_style_cover)!!
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_style_name)!!
    }

    override fun getLabel(): String = style.label
}

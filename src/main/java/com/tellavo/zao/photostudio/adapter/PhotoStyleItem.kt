/*
 * A list item that shows one photo style with its name and cover image, bound through the Cement
 * adapter. The adapter builds a StyleViewHolder from the inflated layout through the creator
 * callback, and bindViewHolder then fills it. Three private flags decide how faded the item is and
 * what color its name takes. The style's label serves as the item's label.
 */
package com.tellavo.zao.photostudio.adapter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder

class PhotoStyleItem(
    private val style: PhotoStyle
) : BaseRecyclerItem<PhotoStyleItem.StyleViewHolder>() {

    /**
     * This flag and the two below it are read only in bindViewHolder.
     */
    private var selected = false
    private var enabled = true
    private var loaded = true

    override fun getChangeCallback(): CementAdapter.IViewHolderCreator<StyleViewHolder> {
        return object : CementAdapter.IViewHolderCreator<StyleViewHolder> {
            override fun create(item: View): StyleViewHolder {
                return StyleViewHolder(item)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.listitem_photo_studio_style
    }

    override fun bindViewHolder(holder: StyleViewHolder) {
        // Half opacity when disabled, or when not loaded and not selected; e.g. enabled,
        // loaded=false, selected=true stays at 1.0.
        holder.rootView.alpha = if (!enabled || (!loaded && !selected)) 0.5f else 1.0f
        // Only an enabled, selected item gets the pink name; disabled and unselected items both
        // use text_color_3C.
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
        // Glide is given the application context, so the load is not tied to an activity's
        // lifecycle; white shows until the cover arrives.
        Glide.with(AppDirs.getApplication()).load(style.coverUrl).dontAnimate()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .placeholder(
                ColorDrawable(
                    AppDirs.getApplication().resources.getColor(
                        R.color.white
                    )
                )
            )
            .into(holder.coverView)
    }

    class StyleViewHolder(itemView: View) : CementViewHolder(itemView) {
        /**
         * The !! makes holder construction throw if the layout lacks any of these ids.
         */
        val rootView: ViewGroup = itemView.findViewById<ViewGroup>(R.id.root)!!
        val coverView: ImageView = itemView.findViewById<ImageView>(R.id.iv_style_cover)!!
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_style_name)!!
    }

    override fun getLabel(): String = style.label
}

/*
 * Binds one ThemeModel clip into a recycler row: the cover image, an optional colored label, the
 * description and the selection overlay. The full bind redraws everything from the model. The
 * payload bind applies only the integer codes 1, 2 and 3, so a selection change can update a row
 * without redrawing it. Selection mode is one flag in the companion object that every MaterialItem
 * shares, so it must be set before rows are rebound or notified with payload 1.
 */
package com.tellavo.zao.material.clip

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.ThemeModel
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.CommonUtil
import com.talvetra.framework.cement.CementAdapter.IViewHolderCreator
import com.talvetra.framework.cement.CementViewHolder

class MaterialItem(val themeModel: ThemeModel) :
    BaseRecyclerItem<MaterialItem.MaterialViewHolder>() {
    /**
     * Every row shares this flag, and each bind reads it, so changing it affects a row only once
     * that row is rebound.
     */
    companion object SelectionState {
        var selectionMode = false
    }

    override fun bindData(holder: MaterialViewHolder) {
        super.bindData(holder)
        themeModel.source.let { source ->
            if (TextUtils.isEmpty(source.pre_cover) && TextUtils.isEmpty(source.cover)) {
                holder.coverImage.visibility = View.INVISIBLE
            } else {
                holder.coverImage.visibility = View.VISIBLE
                CommonUtil.loadImage(
                    themeModel.source.pre_cover,
                    themeModel.source.cover,
                    holder.coverImage
                )
            }
            // A missing label and a label with empty text both hide the status text with GONE.
            source.materialLabel?.let {
                if (TextUtils.isEmpty(it.text)) {
                    holder.statusText.visibility = View.GONE
                } else {
                    holder.statusText.visibility = View.VISIBLE
                    holder.statusText.text = it.text
                    val indicator = holder.statusText.background
                    // Only a GradientDrawable background is recolored; the label's color string is
                    // passed with R.color.bg_black as the default.
                    if (indicator is GradientDrawable) {
                        indicator.setColor(
                            ColorParser.parseColorOrDefault(
                                it.color,
                                R.color.bg_black
                            )
                        )
                    }
                }
            } ?: run {
                holder.statusText.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(themeModel.source.desc)) {
                holder.descText.visibility = View.VISIBLE
                holder.descText.text = themeModel.source.desc
            } else {
                holder.descText.visibility = View.GONE
            }

            // In selection mode, rows with allowRemove == 1 show the check icon set from
            // isMaterialSelect, and every other row is covered by the white mask instead. Outside
            // selection mode, the icon and the mask are hidden and the icon is cleared.
            if (selectionMode) {
                if (source.allowRemove == 1) {
                    holder.selectIcon.visibility = View.VISIBLE
                    holder.selectIcon.isSelected = false
                    holder.selectIcon.isSelected = source.isMaterialSelect
                    holder.whiteMask.visibility = View.GONE
                } else {
                    holder.selectIcon.visibility = View.GONE
                    holder.whiteMask.visibility = View.VISIBLE
                }
            } else {
                holder.selectIcon.isSelected = false
                holder.selectIcon.visibility = View.GONE
                holder.whiteMask.visibility = View.GONE
            }
        }
    }

    override fun bindData(holder: MaterialViewHolder, payloads: MutableList<Any>?) {
        super.bindData(holder, payloads)
        // Payloads that are not Int are skipped, and each Int payload is handled in list order.
        payloads?.forEach { payload ->
            if (payload !is Int) {
                return@forEach
            }
            val source = themeModel.source
            // 1: selection mode changed, 2: item selected, 3: item deselected
            when (payload) {
                // Entering selection mode here always shows removable rows as unselected, unlike
                // the full bind, which restores isMaterialSelect.
                1 -> if (selectionMode) {
                    if (source.allowRemove == 1) {
                        holder.whiteMask.visibility = View.GONE
                        holder.selectIcon.visibility = View.VISIBLE
                        holder.selectIcon.isSelected = false
                    } else {
                        holder.whiteMask.visibility = View.VISIBLE
                        holder.selectIcon.visibility = View.GONE
                    }
                } else {
                    holder.selectIcon.isSelected = false
                    holder.selectIcon.visibility = View.GONE
                    holder.whiteMask.visibility = View.GONE
                }
                // On rows whose allowRemove is not 1, codes 2 and 3 return from bindData at once.
                // On other rows they only set or clear the icon's selected state.
                2 -> if (source.allowRemove != 1) {
                    return
                } else {
                    holder.selectIcon.isSelected = true
                }
                3 -> if (source.allowRemove != 1) {
                    return
                } else {
                    holder.selectIcon.isSelected = false
                }
            }
        }
    }

    override fun getLayoutRes() = R.layout.listitem_material_clip

    /**
     * Uses the clip's source id as this item's label.
     */
    override fun getLabel() = themeModel.source.id

    override fun getViewHolderCreator(): IViewHolderCreator<MaterialViewHolder> {
        return object : IViewHolderCreator<MaterialViewHolder> {
            override fun create(view: View): MaterialViewHolder {
                return MaterialViewHolder(view)
            }
        }
    }

    class MaterialViewHolder(itemView: View) : CementViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.clip_item_cover)
        val statusText: TextView = itemView.findViewById(R.id.statusTv)
        val descText: TextView = itemView.findViewById(R.id.descTv)
        val selectIcon: ImageView = itemView.findViewById(R.id.item_select)
        val whiteMask: View = itemView.findViewById(R.id.whiteMask)
    }
}

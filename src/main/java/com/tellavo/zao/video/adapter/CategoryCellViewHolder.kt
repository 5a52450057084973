/*
 * Binds one category entry into a grid cell whose rounded background and text color depend on
 * state. A selected cell gets white text over the category's own parsed color. An unselected hot
 * category gets accent text over the tag background, and any other gets dark text over a fixed
 * light gray. Every branch builds a fresh rounded drawable from a 6dp size, and the name is set
 * last whatever the branch.
 */
package com.tellavo.zao.video.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.bean.VideoSelection

class CategoryCellViewHolder(itemView: View) : BaseVideoViewHolder(itemView) {

    private val cellTitle: TextView = requireView(R.id.category_cell_title)

    override fun bind(data: VideoSelection) {
        // This cell requires a non-null category, and a null here throws NullPointerException.
        val category = data.category!!
        if (data.isSelected) {
            cellTitle.setTextColor(ViewUtils.getColorById(R.color.white))
            // The selected background uses the category's color string, falling back to white when
            // it can't be parsed.
            cellTitle.background = DrawableUtils.createRoundedDrawable(
                ViewUtils.dpToPx(6F),
                ColorParser.parseColorOrDefault(category.color, ViewUtils.getColorById(R.color.white))
            )
        } else {
            if (category.isHot) {
                cellTitle.background = DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(6F),
                    ViewUtils.getColorById(R.color.bg_tag)
                )
                cellTitle.setTextColor(ViewUtils.getColorById(R.color.colorAccent))
            } else {
                cellTitle.background =
                    DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(6F), Color.parseColor("#F6F6F6"))
                cellTitle.setTextColor(ViewUtils.getColorById(R.color.bg_black))
            }
        }
        cellTitle.text = category.name
    }

}

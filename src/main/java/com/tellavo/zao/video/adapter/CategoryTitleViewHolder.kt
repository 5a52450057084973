/*
 * Shows a section header row by putting the selection's label into the title; it never reads a
 * category.
 */
package com.tellavo.zao.video.adapter

import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.video.bean.VideoSelection

class CategoryTitleViewHolder(itemView: View) : BaseVideoViewHolder(itemView) {

    private val categoryTitle: TextView = requireView(R.id.category_item_title)

    override fun bind(data: VideoSelection) {
        categoryTitle.text = data.label
    }

}

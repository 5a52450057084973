/*
 * Item model for an empty list state: it inflates default_empty_recyclerview_holder without
 * attaching it to the parent, and bindView sets an optional title and top icon on its TextView.
 */
package com.tellavo.zao.ui.base.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavo.zao.R

class EmptyStateModel(
    private var title: String? = null,
    private var iconRes: Int = -1
) : ItemModel {

    override fun createView(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent!!.context)
            .inflate(getLayoutResId(), parent, false)
    }

    override fun bindView(view: View?) {
        val textView = view!!.findViewById<TextView>(R.id.default_empty_holder_title)
        title?.let {
            textView.text = title
        }
        // -1 means no icon, so the layout's own drawables stay; any other value replaces all four
        // compound drawables with this one on top.
        if (iconRes != -1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.default_empty_recyclerview_holder
    }
}

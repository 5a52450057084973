/*
 * Shows the recommendation heading; the row's root view must itself be a TextView.
 */
package com.tellavo.zao.ui.session.list

import android.view.View
import android.widget.TextView
import com.tellavo.zao.ui.base.BaseViewHolder

class TitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
    fun setTitle(title: String) {
        (itemView as TextView).text = title
    }
}

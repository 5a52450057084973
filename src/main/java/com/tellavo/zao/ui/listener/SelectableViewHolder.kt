/*
 * A view holder that looks up the selection indicator once by id and exposes it to
 * SelectableAdapter's bind and payload handling.
 */
package com.tellavo.zao.ui.listener

import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseViewHolder

open class SelectableViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val selectView: View = requireView(R.id.item_select)

    fun getSelectView(): View {
        return selectView
    }
}

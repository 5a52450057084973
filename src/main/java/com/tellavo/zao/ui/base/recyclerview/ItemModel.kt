package com.tellavo.zao.ui.base.recyclerview

import android.view.View
import android.view.ViewGroup

/**
 * A row that builds and binds its own view, such as the empty-state row.
 */
interface ItemModel {
    fun createView(parent: ViewGroup?, viewType: Int): View

    fun bindView(view: View?)

    fun getLayoutResId(): Int
}

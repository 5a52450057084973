/*
 * Callback for an item click, with a nullable view and its position.
 */
package com.tellavo.zao.ui.base.recyclerview

import android.view.View

interface OnItemClickListener2 {
    fun onItemClick(view: View?, position: Int)
}

/*
 * A callback for a tapped ListDialogAdapter row, giving its view, text and index.
 */
package com.tellavo.zao.ui.dialog.list

import android.view.View

interface OnOptionClickListener {
    fun onOptionClick(view: View, content: String, position: Int)
}

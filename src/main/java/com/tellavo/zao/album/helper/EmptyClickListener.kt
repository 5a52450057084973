/*
 * Does nothing on click, so the view it is set on only consumes taps.
 */
package com.tellavo.zao.album.helper

import android.view.View

import com.tellavo.zao.ui.ClickListener

class EmptyClickListener: ClickListener() {
    override fun onViewClick(v: View?) {

    }
}

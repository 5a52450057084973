/*
 * Lets callers show a network error with their own text: the stubbed view is inflated on first
 * use, its tip text is set, then it is made visible.
 */
package com.tellavo.zao.photostudio.view

import android.view.View
import android.view.ViewStub
import com.tellavo.zao.ui.base.widget.NetworkErrorController

class NetworkErrorView(viewStub: ViewStub, callback: NetworkErrorController.OnRetryListener) : NetworkErrorController(viewStub, callback) {

    fun showMessage(message: String?) {
        if (contentView == null) {
            inflateView()
        }

        tipView.text = message

        contentView!!.visibility = View.VISIBLE
    }

}

/*
 * Inflates a network-error layout from a ViewStub on the first show(), wires its retry button to
 * the optional OnRetryListener, and afterwards only toggles visibility. Subclasses and callers can
 * reach the inflated view and tip TextView to change the message, but tipView is initialized only
 * by that first inflation.
 */
package com.tellavo.zao.ui.base.widget

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.tellavo.zao.R

open class NetworkErrorController(private val viewStub: ViewStub, private var retryListener: OnRetryListener?) {

    var contentView: View? = null
        private set

    lateinit var tipView: TextView


    protected fun inflateView() {
        contentView = viewStub.inflate()
        tipView = contentView!!.findViewById(R.id.network_error_tips)
        contentView!!.findViewById<View>(R.id.network_error_retry).setOnClickListener {
            // The listener is read when the click happens, so a null listener makes the button do
            // nothing.
            retryListener?.onRetry()
        }
    }

    fun show() {
        if (contentView == null) {
            inflateView()
        }
        contentView!!.visibility = View.VISIBLE
    }

    fun hide() {
        contentView!!.visibility = View.GONE
    }

    fun isShowing(): Boolean {
        return contentView?.visibility == View.VISIBLE
    }

    interface OnRetryListener {
        fun onRetry()
    }
}

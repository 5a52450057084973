/*
 * Inflates an empty-state layout from a ViewStub on the first show(), setting the tip text once,
 * and afterwards only toggles its visibility.
 */
package com.tellavo.zao.ui.base.widget

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.tellavo.zao.R

class EmptyStateController(private val viewStub: ViewStub, private val tipStr: String) {

    private var contentView: View? = null
    private lateinit var tipView: TextView

    private fun inflateView() {
        contentView = viewStub.inflate()
        tipView = contentView!!.findViewById(R.id.empty_view)
        tipView.text = tipStr
    }

    fun show() {
        if (contentView == null) {
            inflateView()
        }
        contentView!!.visibility = View.VISIBLE
    }

    /**
     * Must be called only after show() has inflated the view.
     */
    fun hide() {
        contentView!!.visibility = View.GONE
    }

    /**
     * Returns false before the first show(), since a null view never equals VISIBLE.
     */
    fun isShowing(): Boolean {
        return contentView?.visibility == View.VISIBLE
    }
}

/*
 * Looks up a toolbar by a fixed view id, sends its navigation click to onBackPressed, and routes
 * title changes to it, falling back to the activity's own title when none was found.
 */
package com.tellavo.zao.ui.base

import androidx.appcompat.widget.Toolbar

import com.tellavo.zao.R

abstract class BaseToolbarActivity : BaseActivity() {

    private var toolbar: Toolbar? = null

    protected fun getToolbar(): Toolbar? {
        return toolbar
    }

    protected open fun initToolbar() {
        // Until this runs, toolbar stays null and both setTitle overrides fall back to the
        // superclass.
        toolbar = findView(R.id.activity_view_toolbar) as Toolbar?
        toolbar ?: return
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    override fun setTitle(title: CharSequence?) {
        toolbar?.run {
            setTitle(title)
        } ?: kotlin.run {
            super.setTitle(title)
        }
    }

    override fun setTitle(titleId: Int) {
        toolbar?.run {
            setTitle(titleId)
        } ?: kotlin.run {
            super.setTitle(titleId)
        }
    }

}

/*
 * Callback with one no-argument method for a single action.
 */
package com.tellavo.zao.ui.base.recyclerview

interface OnActionListener {
    fun onAction()
}

/*
 * Reports a change in one position's selection and a reset of all selection.
 */
package com.tellavo.zao.ui.listener

interface SelectionCallback {
    fun onItemSelectionChanged(position: Int)

    fun onSelectionReset()
}

/*
 * Gives RecyclerView holders typed lookups of views inside itemView, optionally attaching a click
 * listener in the same call; requireView and findView both pass through findViewWithListener with
 * no listener.
 */
package com.tellavo.zao.ui.base

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected fun <T : View> requireView(@IdRes id: Int): T {
        return findViewWithListener(id, null)
    }

    protected fun findView(@IdRes id: Int): View = requireView(id)

    protected fun <T : View> findViewWithListener(@IdRes id: Int, listener: View.OnClickListener?): T {
        return itemView.findViewById<T>(id).apply {
            if (listener != null) {
                setOnClickListener(listener)
            }
        }
    }

}

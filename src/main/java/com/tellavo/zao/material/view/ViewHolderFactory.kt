/*
 * Creates MaterialEmptyItem.EmptyViewHolder instances for the Cement adapter; create only
 * delegates to createViewHolder, which wraps the given view.
 */
package com.tellavo.zao.material.view

import android.view.View
import com.talvetra.framework.cement.CementAdapter

internal object ViewHolderFactory:CementAdapter.IViewHolderCreator<MaterialEmptyItem.EmptyViewHolder> {
    override fun create(view: View): MaterialEmptyItem.EmptyViewHolder {
        return createViewHolder(view)
    }

    fun createViewHolder(view:View):MaterialEmptyItem.EmptyViewHolder{
        return MaterialEmptyItem.EmptyViewHolder(view)
    }
}

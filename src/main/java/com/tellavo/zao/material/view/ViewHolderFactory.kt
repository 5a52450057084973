package com.tellavo.zao.material.view

import android.view.View
import com.talvetra.framework.cement.a_2

/**
 * A stateless singleton, so one instance serves every MaterialEmptyItem.
 */
internal object ViewHolderFactory:a_2.a_3<MaterialEmptyItem.EmptyViewHolder> {
    override fun a(view: View): MaterialEmptyItem.EmptyViewHolder {
        return createViewHolder(view)
    }

    fun createViewHolder(view:View):MaterialEmptyItem.EmptyViewHolder{
        return MaterialEmptyItem.EmptyViewHolder(view)
    }
}

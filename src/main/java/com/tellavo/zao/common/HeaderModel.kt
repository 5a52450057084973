package com.tellavo.zao.common

import android.view.View
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.CementAdapter
import com.tellavo.zao.R

/**
 * An empty row at the top of a list, leaving room above the first item.
 */
class HeaderModel : CementModel<CementViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.data_list_header

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<CementViewHolder> =
        CementAdapter.IViewHolderCreator { view: View -> CementViewHolder(view) }
}

package com.tellavo.zao.ui.base.recyclerview

import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder

/**
 * Every CementModel item built on a CementViewHolder type must also supply a label.
 */
abstract class BaseRecyclerItem<T : CementViewHolder> : CementModel<T>() {
    abstract fun getLabel(): String
}

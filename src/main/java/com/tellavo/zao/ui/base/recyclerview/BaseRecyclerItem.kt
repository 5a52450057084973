package com.tellavo.zao.ui.base.recyclerview

import com.talvetra.framework.cement.c_2
import com.talvetra.framework.cement.d_2

/**
 * Every c_2 item built on a d_2 holder type must also supply a label.
 */
abstract class BaseRecyclerItem<T : d_2> : c_2<T>() {
    abstract fun getLabel(): String
}

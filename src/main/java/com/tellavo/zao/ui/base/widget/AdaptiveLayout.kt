package com.tellavo.zao.ui.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A row of cells, one per data item. Cell views are kept and rebound when the layout is bound
 * again (e.g. in a recycled list item); extra ones are removed.
 */
class AdaptiveLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface CellAdapter<V : View, D> {
        fun createView(context: Context?, parent: ViewGroup?): V
        fun bindView(position: Int, cellView: V, data: D)
    }

    init {
        orientation = HORIZONTAL
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View, D> setCells(cells: List<D>?, adapter: CellAdapter<V, D>) {
        val data = cells ?: emptyList()
        while (childCount > data.size) {
            removeViewAt(childCount - 1)
        }
        for (i in data.indices) {
            val cellView = if (i < childCount) getChildAt(i) as V else adapter.createView(context, this).also { addView(it) }
            adapter.bindView(i, cellView, data[i])
        }
    }
}

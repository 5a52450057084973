/*
 * Watches its own scrolling and calls the OnLoadMoreListener once the last visible row is within
 * three of the adapter's end. The loading flag allows one call per request: checkLoadMore sets it,
 * and only finishLoadMore or loadMoreFailed clears it. The listener's owner must therefore call
 * one of them after each onLoadMore, or no further page is asked for.
 */
package com.tellavo.zao.ui.base.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.talvetra.framework.cement.CementAdapter

/**
 * RecyclerView that asks for the next page when scrolled near its end, while its cement adapter
 * has more. One request runs at a time: finishLoadMore or loadMoreFailed allows the next.
 */
open class LoadMoreRecyclerView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var loading = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only scrolling forward, down or right, can bring the end into view, so other
                // scrolls skip the check.
                if (dy > 0 || dx > 0) checkLoadMore()
            }
        })
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        onLoadMoreListener = listener
    }

    fun finishLoadMore() {
        loading = false
    }

    fun loadMoreFailed() {
        loading = false
    }

    private fun checkLoadMore() {
        val listener = onLoadMoreListener ?: return
        val count = adapter?.itemCount ?: return
        // A plain adapter is not a CementAdapter, so the safe cast gives null, and only an
        // explicit hasMore() of false stops the request.
        if (loading || count == 0 || (adapter as? CementAdapter)?.hasMore() == false) return
        // With staggered columns, the furthest visible position over all spans counts. With no
        // visible rows, or an unknown layout manager, the result is -1.
        val last = when (val lm = layoutManager) {
            is LinearLayoutManager -> lm.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        // Example: 20 rows give count - 3 = 17, so the request fires once position 17, 18 or 19 is
        // visible.
        if (last >= count - LOAD_MORE_THRESHOLD) {
            loading = true
            listener.onLoadMore()
        }
    }

    companion object {
        private const val LOAD_MORE_THRESHOLD = 3
    }
}

/*
 * Shows a grid of DATA items backed by a list the page owns and hands to the subclass adapter,
 * with pull-to-refresh, paging and a network error view. Incoming pages pass through
 * filterDuplicates, which keeps only items whose getItemId value has not been seen since the last
 * refresh. For that reason the id list and dataList are cleared together on each refresh.
 * initViews must run first: it builds the adapter, maps clicks back to dataList entries and
 * creates the presenter, which reports through showData and showError.
 */
package com.tellavo.zao.ui.common

import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerAdapter
import com.tellavo.zao.ui.base.recyclerview.EmptyStateModel
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView
import com.tellavo.zao.ui.base.recyclerview.OnActionListener
import com.tellavo.zao.ui.base.recyclerview.OnItemClickListener2
import com.tellavo.zao.ui.base.widget.NetworkErrorController
import com.tellavo.zao.util.ViewUtils
import java.io.IOException

abstract class BaseRefreshListPage<DATA, Adapter : BaseRecyclerAdapter<out RecyclerView.ViewHolder>, P : RefreshContract.RefreshPresenter> :
    BaseFragment(),
    RefreshContract.RefreshView<DATA> {

    protected var recyclerView: LoadMoreRecyclerView? = null
        private set

    protected lateinit var refreshLayout: SwipeRefreshLayout
    protected lateinit var adapter: Adapter
    protected lateinit var presenter: P
    private var errorView: NetworkErrorController? = null

    /**
     * 仅在首次加入时插入他，如果后面刷新的数据在这里面存在，则过滤掉
     */
    protected val dataList = arrayListOf<DATA>()

    /**
     * Ids accepted since the last refresh; it is an ArrayList, so each lookup scans all of them.
     */
    private val loadedIds = arrayListOf<String>()

    override fun initViews(contentView: View) {
        refreshLayout = fview(R.id.swipe_refresh_layout)
        recyclerView = fview<LoadMoreRecyclerView>(R.id.recyclerview)
        // The swipe gesture already shows the spinner, so this calls refresh directly instead of
        // going through requestData.
        refreshLayout.setOnRefreshListener { presenter.refresh() }

        adapter = createAdapter(dataList)
        adapter.setEmptyItem(EmptyStateModel(getEmptyText(), R.mipmap.ic_search_empty_grey))
        adapter.setOnActionListener(object : OnActionListener {
            override fun onAction() {
                presenter.loadMore()
            }
        })
        adapter.setOnItemClickListener(object : OnItemClickListener2 {
            override fun onItemClick(view: View?, position: Int) {
                // Positions include the adapter's header rows, so they are shifted back to
                // dataList indexes. With one header, position 0 maps to -1 and is ignored, and
                // position 1 maps to dataList[0].
                if (position - adapter.getHeaderCount() < 0 ||
                    position - adapter.getHeaderCount() >= dataList.size
                ) {
                    return
                }
                onItemClick(view!!, dataList[position - adapter.getHeaderCount()], position)
            }
        })

        val manager = GridLayoutManager(context, getSpanCount())
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter decides which positions fill a whole row; the others take one cell.
                return if (adapter.isFullSpan(position)) {
                    getSpanCount()
                } else {
                    1
                }
            }
        }
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter

        presenter = createPresenter()
        lifecycle.addObserver(presenter)
    }

    override fun lazyLoad() {
        requestData()
    }

    protected open fun requestData() {
        refreshLayout.isRefreshing = true
        presenter.refresh()
    }

    /**
     * Scrolls the list back to the top.
     */
    fun scrollToTop() {
        ViewUtils.scrollToTop(recyclerView)
    }

    override fun showData(
        newList: List<DATA>,
        isRefresh: Boolean,
        hasMore: Boolean,
        stopRefresh: Boolean
    ) {
        if (isRefresh) {
            // A refresh restarts duplicate tracking, so items seen before it may appear again.
            loadedIds.clear()
            dataList.clear()
            if (newList.isNotEmpty()) {
                dataList.addAll(filterDuplicates(newList))
            }
            adapter.d()
            // Both finish calls are gated by stopRefresh and pass hasMore to the adapter.
            if (stopRefresh) {
                refreshLayout.isRefreshing = false
                adapter.finishRefresh(hasMore)

            }
        } else {
            // Paging drops any item whose id is already listed.
            dataList.addAll(filterDuplicates(newList))
            adapter.d()
            if (stopRefresh) {
                adapter.finishLoadMore(hasMore)
            }
        }

        if (shouldShowErrorView()) {
            errorView?.run {
                if (isShowing()) {
                    hide()
                }
            }
        }
    }

    override fun showError(isRefresh: Boolean, error: Throwable?) {
        // A failed refresh only stops the spinner; a failed page marks load-more as failed.
        if (isRefresh) {
            refreshLayout.isRefreshing = false
        } else {
            adapter.loadMoreFailed()
        }

        // The error view needs both an empty list and an IOException, so other error types never
        // show it.
        if (dataList.isEmpty() &&
            error is IOException &&
            shouldShowErrorView()
        ) {
            // Inflated once from its stub; retry hides it and runs requestData.
            if (errorView == null) {
                val stub = fview<ViewStub>(R.id.network_error_view_stub)
                errorView =
                    NetworkErrorController(stub, object : NetworkErrorController.OnRetryListener {
                        override fun onRetry() {
                            errorView!!.hide()
                            requestData()
                        }
                    })
            }
            errorView!!.show()
        }
    }

    /**
     * 过滤重复的内容
     */
    private fun filterDuplicates(list: List<DATA>): List<DATA> {
        // Ids are recorded as they are accepted, so repeats inside one list are dropped too: ids
        // a, b, a yield a, b.
        val newList = arrayListOf<DATA>()
        for (data in list) {
            val id = getItemId(data)
            if (loadedIds.contains(id)) {
                continue
            } else {
                loadedIds.add(id)
                newList.add(data)
            }
        }

        return newList
    }

    /**
     * 这里用于列表的去重，这里只保存一个item 的id 进行过滤，在刷新的时候清空之前的数据
     */
    abstract fun getItemId(data: DATA): String

    protected open fun onItemClick(view: View, data: DATA, pos: Int) {}

    /**
     * Receives dataList, which this page mutates in place before each adapter.d() call.
     */
    abstract fun createAdapter(dataList: ArrayList<DATA>): Adapter

    abstract fun getSpanCount(): Int

    abstract fun createPresenter(): P

    /**
     * Read once in initViews for the adapter's empty item.
     */
    protected open fun getEmptyText(): String {
        return "空空的什么都没有"
    }

    fun shouldShowErrorView(): Boolean = true
}

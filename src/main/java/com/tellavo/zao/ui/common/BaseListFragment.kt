/*
 * Shows a grid of list models with pull-to-refresh, paging, a lazily inflated empty view and a
 * network error view, leaving the span count and presenter to subclasses. initViews wires the
 * views and adapter, then creates the presenter last and attaches it to the lifecycle, so it must
 * run before lazyLoad or any refresh. Requests go out through requestData to the presenter, which
 * reports back through showData or showError. Those two calls keep the refresh spinner, the
 * load-more footer and the empty and error views in step.
 */
package com.tellavo.zao.ui.common

import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellavo.zao.R
import com.tellavo.zao.common.HeaderModel
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView2
import com.tellavo.zao.ui.base.widget.EmptyStateController
import com.tellavo.zao.ui.base.widget.NetworkErrorController
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.adapter.ClipTitleItem
import com.tellavo.zao.video.adapter.VideoCoverItem
import com.tellavo.zao.video.adapter.VideoTipItem
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.SimpleCementAdapter

/**
 * Grid list page with pull to refresh, load more, an empty view and a network error view.
 */
abstract class BaseListFragment<P : BaseListContract.ListPresenter> : BaseFragment(), BaseListContract.ListView {
    protected lateinit var refreshLayout: SwipeRefreshLayout
    protected lateinit var adapter: SimpleCementAdapter

    protected lateinit var lm: GridLayoutManager

    protected lateinit var presenter: P
    /**
     * Nullable with a private setter, so subclasses can read it but only initViews assigns it; it
     * stays null until initViews runs.
     */
    protected var recyclerView: LoadMoreRecyclerView2? = null
        private set
    private var errorView: NetworkErrorController? = null
    private var emptyStateView: EmptyStateController? = null

    override fun initViews(contentView: View) {
        refreshLayout = fview(R.id.swipe_refresh_layout)
        recyclerView = fview<LoadMoreRecyclerView2>(R.id.recyclerview)
        // Pull-to-refresh and the error retry pass load type 2, while the first lazy load passes
        // 1.
        refreshLayout.setOnRefreshListener {
            requestData(2)
        }
        adapter = ItemAdapter().apply {
            addHeader(
                HeaderModel()
            )
        }
        setupAdapter(adapter)

        recyclerView!!.setOnLoadMoreListener(object : LoadMoreRecyclerView2.OnLoadMoreListener {
            override fun onLoadMore() {
                presenter.loadMore()
            }
        })

        lm = GridLayoutManager(context, getSpanCount())
        // Header, tip, cover and clip title models fill a whole row, and every other model takes
        // one cell; with a span count of 3, three plain items share each row under a full-width
        // header.
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getModel(position) is HeaderModel ||
                    adapter.getModel(position) is VideoTipItem ||
                    adapter.getModel(position) is VideoCoverItem ||
                    adapter.getModel(position) is ClipTitleItem
                ) {
                    getSpanCount()
                } else {
                    1
                }
            }
        }
        recyclerView!!.layoutManager = lm
        recyclerView!!.adapter = adapter

        // Created last, so no callback may touch presenter before initViews ends; the load-more
        // listener reads it only when it fires.
        presenter = createPresenter()
        lifecycle.addObserver(presenter)
    }

    override fun lazyLoad() {
        requestData(1)
    }

    protected open fun requestData(loadType: Int) {
        refreshLayout.isRefreshing = true
        presenter.loadData(loadType)
    }

    /**
     * Scrolls the list back to the top.
     */
    fun scrollToTop() {
        ViewUtils.scrollToTop(recyclerView)
    }

    override fun showData(
        newList: List<CementModel<*>>,
        isRefresh: Boolean,
        hasMore: Boolean,
        stopRefresh: Boolean
    ) {
        // A refresh replaces all models, and an empty result shows the empty view in place of the
        // list.
        if (isRefresh) {
            adapter.clearData()

            if (newList.isNotEmpty()) {
                hideEmptyView()
                adapter.updateDataList(newList, hasMore)
            } else {
                showEmptyView()
            }

            // When stopRefresh is false, the spinner keeps showing after the data is set.
            if (stopRefresh) {
                refreshLayout.isRefreshing = false
            }
        } else {
            // Paging appends models and ends the load-more state, passing hasMore on to the
            // adapter.
            adapter.addModels(newList, hasMore)
            recyclerView!!.finishLoadMore()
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
        // Runs for refresh errors too, so the load-more footer is marked failed in both cases.
        recyclerView!!.loadMoreFailed()

        if (isRefresh) {
            refreshLayout.isRefreshing = false

            // The error view appears only when a refresh fails with no models in the adapter; a
            // failed page over existing rows leaves them in place.
            val count = adapter.dataList.size
            if (count <= 0 && shouldShowErrorView()) {
                if (errorView == null) {
                    val stub = fview<ViewStub>(R.id.network_error_view_stub)
                    errorView =
                        NetworkErrorController(stub, object : NetworkErrorController.OnRetryListener {
                            override fun onRetry() {
                                errorView!!.hide()
                                requestData(2)
                            }
                        })
                }
                errorView!!.show()
            }
        }
    }

    /**
     * The controller is built once, so getEmptyText2 is read only on the first call.
     */
    open fun showEmptyView() {
        if (emptyStateView == null) {
            val stub = fview<ViewStub>(R.id.empty_view_stub)
            val text = getEmptyText2()
            emptyStateView = EmptyStateController(stub, text)
        }
        emptyStateView?.show()
    }

    private fun hideEmptyView() {
        emptyStateView?.run {
            if (isShowing()) {
                hide()
            }
        }
    }

    protected open fun getEmptyText2(): String {
        return "空空的什么都没有"
    }

    /**
     * Lets outside callers check the lateinit field first, since reading it before initViews
     * throws.
     */
    fun isRefreshLayoutInitialized(): Boolean = ::refreshLayout.isInitialized

    fun isAdapterInitialized(): Boolean = ::adapter.isInitialized

    protected open fun setupAdapter(adapter: SimpleCementAdapter) {}

    abstract fun getSpanCount(): Int

    abstract fun createPresenter(): P

    fun shouldShowErrorView(): Boolean = true

    companion object
}

/*
 * Shows a page with a collapsible header that holds one horizontal clip row per top-list section,
 * and below it a two-column recommendation grid with pull-to-refresh and paging. initView wires
 * the views once and then observes the view model's refreshing, topList and pages streams, and
 * each emission updates the matching views. Pull-to-refresh is allowed only while the app bar is
 * fully expanded. Top rows carry their section key as the view tag, so later emissions can reuse
 * rows that are already set up instead of inflating new ones.
 */
package com.tellavo.zao.myyh.view

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.ZaoSwipeRefreshLayout
import com.tellavo.zao.R
import com.tellavo.zao.common.CementAdapter
import com.tellavo.zao.common.HeaderItem
import com.tellavo.zao.myyh.MagicImageTracker
import com.tellavo.zao.myyh.bean.MagicImgLayoutSource
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.data.MagicImgSectionUtil
import com.tellavo.zao.myyh.presenter.MagicImageViewModel
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView2
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ScreenUtil
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.video.item.BannerItem
import com.tellavo.zao.video.item.CategoryItem
import com.tellavo.zao.video.item.ClipItem
import com.tellavo.zao.video.item.TitleItem
import com.tellavo.zao.video.presenter.ClipPresenter
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.launch

class MagicImagePageV2 : BaseFragment() {

    companion object {
        // Width of one item in a horizontal top list: screen width minus margins and spacing, three per row
        private val itemWidth = (ScreenUtil.getScreenWidth() - (Resources.getSystem().displayMetrics.density * 16f).toInt() * 2 - (Resources.getSystem().displayMetrics.density * 18f).toInt() * 2) / 3f

        fun getItemWidth(): Float {
            return itemWidth
        }
    }

    /**
     * The adapter starts with one header item, so the grid's span lookup must give that header the
     * full width.
     */
    private val adapter = CementAdapter().apply {
        addHeader(HeaderItem())
    }

    /**
     * Scoped to the host activity, so every fragment of that activity shares the same refresh, top
     * list and page state.
     */
    private val viewModel by activityViewModels<MagicImageViewModel>()

    private var recyclerView: RecyclerView? = null

    override fun getLayoutId() = R.layout.page_magic_image_v2

    override fun initView(contentView: View) {
        val appBar = contentView.findViewById<AppBarLayout>(R.id.appBarLayout)
        // AppBarLayout reports an offset of 0 when fully expanded and negative values as it
        // collapses, so refresh is enabled only at the top of the page.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val swipe = view?.findViewById<ZaoSwipeRefreshLayout>(R.id.swrRefresh)
            swipe?.isEnabled = (verticalOffset >= 0)
        })
        var tvTopList = contentView.findViewById<LinearLayout>(R.id.vgTopList)
        val recommendRv = contentView.findViewById<LoadMoreRecyclerView2>(R.id.rvRecommend)
        val gridLayoutManager = GridLayoutManager(recommendRv.getContext(), 2)
        // Header, category, banner and title models take both columns, and every other model, such
        // as a clip, takes one, which gives two clips per row.
        gridLayoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val a = adapter.getModel(position)
                return when(a) {
                    is HeaderItem -> 2
                    is CategoryItem -> 2
                    is BannerItem -> 2
                    is TitleItem -> 2
                    else -> 1
                }
            }
        })
        recommendRv.setLayoutManager(gridLayoutManager)
        recommendRv.setAdapter(adapter)
        recommendRv.setOnLoadMoreListener(object : LoadMoreRecyclerView2.OnLoadMoreListener {
            override fun onLoadMore() {
                // The footer shows loading before the coroutine runs. A true result from loadMore
                // marks success so paging can go on, and false marks the end of the data.
                recommendRv.showLoadingMore()
                lifecycleScope.launch {
                    if (viewModel!!.loadMore()) {
                        recommendRv.onLoadMoreSuccess()
                    } else {
                        recommendRv.onLoadMoreEnd()
                    }
                }
            }
        })
        recyclerView = recommendRv
        // Grid tracking is tied to the view lifecycle and tagged "recommend", while the top rows
        // below are tagged "sublist".
        recyclerView?.let {
            val map = hashMapOf<String, String>()
            map["layout_source"] = "recommend"
            MagicImageTracker.track(viewLifecycleOwner, it, map)
        }
        activity?.let {
            val config = ClipPresenter.getConfig(it, MagicImgLayoutSource.RECOMMEND)
            // The grid adapter is bound to clip rendering only when a recommend layout config is
            // returned.
            if (config != null) {
                ClipPresenter.bind(requireContext(), adapter, config, MagicImgLayoutSource.RECOMMEND.source, null)
            }
        }

        val swipeRefreshView = contentView.findViewById<ZaoSwipeRefreshLayout>(R.id.swrRefresh)

        // The spinner is not cleared here; it follows the refreshing stream observed below.
        swipeRefreshView.setOnRefreshListener {
            lifecycleScope.launch {
                viewModel?.refresh()
            }
        }
        viewModel?.refreshing?.observe(viewLifecycleOwner, Observer {
            swipeRefreshView.isRefreshing = it
        })

        viewModel?.topList?.observe(viewLifecycleOwner, Observer {
            // Old rows are captured before removeAllViews so that rows whose key still appears can
            // be reused. Rows whose key is gone, or whose section is now empty, are dropped.
            val oldChildren = tvTopList.children.toList()
            val newVgs = mutableListOf<View>()
            tvTopList.removeAllViews()
            it.filter { !MagicImgSectionUtil.isEmpty(it.value) }.forEach {
                val type = MagicImgType.getType(it.key)
                val ex = oldChildren.firstOrNull { o -> o.tag == it.key }
                val isNew = ex == null
                // A reused row keeps the layout manager, adapter, spacing and tracker from its
                // first setup, which is why that setup runs only when isNew.
                var view = ex ?: LayoutInflater.from(requireContext()).inflate(R.layout.layout_magic_page_top_data_item, null, false)
                view.tag = it.key
                val rvData = view.findViewById<RecyclerView>(R.id.rvData)
                if (isNew) {
                    rvData.run {
                        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                        adapter = CementAdapter().apply {
                            activity?.let {
                                val config = ClipPresenter.getConfig(it, MagicImgLayoutSource.SUBLIST)
                                if (config != null) {
                                    ClipPresenter.bind(requireContext(), this, config, MagicImgLayoutSource.SUBLIST.source, type)
                                }
                            }
                        }
                        addItemDecoration(object : RecyclerView.ItemDecoration() {

                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                // Every item except the last gets an 8 dp right gap. For example,
                                // with five items at density 3, positions 0 to 3 get 24 px and
                                // position 4 gets none.
                                if (parent.getChildAdapterPosition(view) != (parent.adapter?.itemCount ?: 0) - 1) {
                                    outRect.right = (Resources.getSystem().displayMetrics.density * 8f).toInt()
                                }
                            }
                        })
                    }
                    var map = hashMapOf<String, String>()
                    map["layout_source"] = "sublist"
                    MagicImageTracker.track(viewLifecycleOwner, rvData, map)
                }
                newVgs.add(view)
                view.findViewById<TextView>(R.id.tvTitle).text = it.value.title
                var list = it.value.items ?: emptyList<ClipItem>()
                // Each clip is given the shared item width, and its height is that width divided
                // by the section's width/height ratio. A 292 px width with a 3:4 section gives a
                // ratio of 0.75 and a height of 389 px.
                val aspectRatio = it.value.aspectWidth / it.value.aspectHeight.toFloat()
                list.filterIsInstance<ClipItem>().forEach {
                    it.setSize(itemWidth.toInt(),
                        itemWidth.div(aspectRatio).toInt(),
                        0)
                    it.setTypeface(Typeface.DEFAULT)
                }
                (rvData.adapter as? com.talvetra.framework.cement.CementAdapter)?.updateDataList(list)

                view.findViewById<View>(R.id.vgTitleRegion)?.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(view: View) {
                        val context = this@MagicImagePageV2.context
                        if (context != null) {
                            // Only a non-null type is tracked, but routing to the section's scheme
                            // happens either way. Here it.value refers to the entry of the
                            // enclosing loop.
                            type?.let {
                                MagicImageTracker.trackClick(it)
                            }
                            SchemeRouter.route(context, it.value.scheme)
                        }
                    }
                })
            }
            // Rows are added after the loop, so they appear in the order of the filtered map
            // entries.
            newVgs.forEach {
                tvTopList.addView(it)
            }
        })

        viewModel?.pages?.observe(viewLifecycleOwner, Observer {
            val data = it.first
            val section = it.second
            // The title changes only when the section has one; otherwise the previous text stays.
            section?.title?.let {
                val tvRecTitle = requireView().findViewById<TextView>(R.id.tvRecTitle)
                tvRecTitle.text = it
            }
            // hasMore is applied on every emission, even when the page brings no items.
            adapter.setHasMore(data.hasMore())
            var list = it.second?.items
            // Grid clips get only an aspect ratio because their width comes from the grid column.
            // With no section, the ratio is null and each clip keeps its own.
            val aspectRatio = section?.let { s -> s.aspectWidth / s.aspectHeight.toFloat() }
            list?.filterIsInstance<ClipItem>()?.forEach {
                it.setTypeface(Typeface.DEFAULT)
                aspectRatio?.let { r -> it.setAspectRatio(r) }
            }
            if (!list.isNullOrEmpty()) {
                // An index of 0 or less replaces the grid data as a first page, and higher indexes
                // append. A null or empty list leaves the adapter's models as they are.
                if (data.index <= 0) {
                    adapter.updateDataList(list)
                } else {
                    adapter.addModels(list)
                }
            }
        })

    }
}

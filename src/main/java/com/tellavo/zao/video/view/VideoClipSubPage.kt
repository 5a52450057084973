/*
 * Shows one category's clips in a two-column list driven by VideoClipListPresenterImpl, and keeps
 * paging state and scroll position across recreation through the saved-instance bundle. Each time
 * scrolling stops, it preloads the visible videos, asks the presenter for a category change after
 * a net downward scroll, and schedules a delayed hover report for the visible clip thumbnails,
 * which is cancelled if scrolling resumes. Clicks are routed by model type to detail screens or
 * scheme links and then tracked. Long-press offers deletion only in the collection category.
 * Category "-1" reloads itself when it is visible and its last refresh is more than five minutes
 * old.
 */
package com.tellavo.zao.video.view

import com.talvetra.framework.cement.CementViewHolder

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.adapter.BaseListAdapter
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.common.BaseListFragment
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.StatisticsReporter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.adapter.VideoCoverItem
import com.tellavo.zao.video.adapter.VideoTipItem
import com.tellavo.zao.video.bean.VideoTipInfo
import com.tellavo.zao.video.contract.TipContract
import com.tellavo.zao.video.presenter.VideoClipListPresenterImpl
import com.tellavo.zao.videoplayer.PreloadManager
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.SimpleCementAdapter
import com.mm.util.thread.MainThreadExecutor
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * notifyTipsChanged fulfils TipContract.TipPresenter by forwarding tips to the parent fragment,
 * and only does so when that parent is a MainTabVideoFragment.
 */
class VideoClipSubPage : BaseListFragment<VideoClipListPresenterImpl>(), TipContract.TipPresenter {
    private var categoryId: String? = null
    private var title: String? = null
    private var sourceType: String? = ""
    /**
     * Zero means unset. onActivityCreated sets it to the current time on first creation, and
     * refreshIfStale ignores values that are not positive.
     */
    private var lastRefreshTime: Long = 0
    private val videoPreloader = PreloadManager("VideoClipSubPage")
    private var moreDialog: ZaoBtmListDialog? = null
    private lateinit var processingDialog: LoadingDialog
    /**
     * Sums dy from onScrolled between idle states, so a positive value means the list moved down
     * overall since scrolling last stopped; it is reset to 0 at every stop.
     */
    var scrollOffset = 0

    // 仅首次悬停一定时间后记录悬停视频上报
    // 悬停视频上报延时
    private var hoverLogDelay = 1
    /**
     * True from the moment a delayed hover report is posted until it runs or is cancelled, so a
     * new scroll cancels only when a report is actually queued.
     */
    private var hoverLogPending: Boolean = false

    // 已上报过的视频
    private var loggedClipIds = HashSet<String>()

    /**
     * Asserts categoryId is non-null, so this depends on initViews having already read the
     * arguments.
     */
    override fun createPresenter(): VideoClipListPresenterImpl {
        return VideoClipListPresenterImpl(this, lifecycle).apply {
            setCategory(categoryId!!)
        }
    }

    /**
     * Restores the presenter's paging flag, saved scroll position and offset, and tips, plus this
     * page's refresh time and source type, under the same keys onSaveInstanceState writes.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        savedInstanceState?.apply {
            presenter.hasMore = getBoolean("hasMore")
            presenter.scrollX = getInt("postion")
            presenter.scrollY = getInt("offset")
            presenter.tips = getParcelable("tips")
            lastRefreshTime = getLong("lastRefreshTime")
            sourceType = getString("sourceType")
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (lastRefreshTime <= 0) {
            lastRefreshTime = System.currentTimeMillis()
        }
        refreshIfStale()
        // Read after refreshIfStale has already run, and falls back to 3 seconds when the key is
        // absent; until then the field holds 1.
        hoverLogDelay = KvStorage.getAppInt("200_hover_clip_thumbnail", 3)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("hasMore", presenter.hasMore)
        // Saves the first visible position and the pixel top of its view, so the scroll can be
        // restored to the same offset; if that view is not laid out, the offset is 0.
        val p = lm.findFirstVisibleItemPosition()
        val offset = lm.findViewByPosition(p)?.top ?: 0
        outState.putInt("postion", p)
        outState.putInt("offset", offset)
        outState.putParcelable("tips", presenter.tips)
        outState.putLong("lastRefreshTime", lastRefreshTime)
        outState.putString("sourceType", sourceType)
        super.onSaveInstanceState(outState)
    }

    override fun initViews(contentView: View) {
        // Throws if the page was created without arguments, which newInstance always supplies
        // under these keys.
        categoryId = arguments!!.getString("data")
        title = arguments!!.getString("title")
        sourceType = arguments!!.getString("sourceType")
        super.initViews(contentView)

        // Only category "-1" gets this decoration, and it adds 16dp above position 0 only when
        // that item is a VideoCoverItem.
        if (TextUtils.equals(categoryId, "-1")) {
            recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val position = parent.getChildAdapterPosition(view)
                    if (position == 0) {
                        if (adapter?.getModel(position) is VideoCoverItem) {
                            outRect.top = ViewUtils.dpToPx(16f)
                        }
                    }
                }
            })
        }

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 上报悬停视频
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 停止滑动
                    // 预加载可见视频
                    preloadVisibleVideos()
                    // Only a net downward movement since the last stop asks the presenter for a
                    // category change.
                    if (scrollOffset > 0) { // 向下滑动
                        presenter.requestCategoryChange(categoryId)
                    }
                    scrollOffset = 0

                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        // A first visible position of 0 (list at the top) or below (no laid-out
                        // items) schedules no report.
                        if (firstVisibleItem <= 0 || lastVisibleItem <= 0) {
                            return
                        }
                        hoverLogPending = true
                        MDLog.i("ZAO-STATISTIC", "pending logHoverClipThumbnail")
                        // The tag is built from this page's hash, so each VideoClipSubPage
                        // instance posts and cancels under its own tag.
                        // firstVisibleItem and lastVisibleItem are captured now, so the report
                        // covers the range seen when scrolling stopped, not the range when the
                        // delay ends.
                        MainThreadExecutor.postDelayed("hover_thumbnail_tag${this@VideoClipSubPage.hashCode()}", Runnable {
                            MDLog.i("ZAO-STATISTIC", "trigger logHoverClipThumbnail")
                            hoverLogPending = false
                            (firstVisibleItem..lastVisibleItem).forEach { i ->
                                val clipModel = adapter.getModel(i) as? ClipItem ?: return@forEach
                                val clipId = clipModel.clip.id
                                if (loggedClipIds.add(clipId)) {
                                    StatisticsReporter.logHoverClipThumbnail(clipId)
                                }
                            }
                        }, hoverLogDelay * 1000L)
                    }
                } else if (hoverLogPending) { // 正在滑动，取消待上报
                    MDLog.i("ZAO-STATISTIC", "cancel logHoverClipThumbnail")
                    MainThreadExecutor.cancel("hover_thumbnail_tag${this@VideoClipSubPage.hashCode()}")
                    hoverLogPending = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset += dy
            }
        })
        // The cancel listener does nothing, so dismissal is driven only by hideLoading.
        processingDialog = LoadingDialog(context, false, DialogInterface.OnCancelListener { })
        // Paired with EventBus.unregister in onDestroy.
        EventBus.register(this)
    }

    override fun setupAdapter(adapter: SimpleCementAdapter) {
        adapter.addEventHook(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
                var eventProperties: Map<String, Any?>? = null
                when (rawModel) {
                    is VideoClipAdapter<*> -> {
                        val clip = rawModel.clip
                        // For themeType 100, an empty gotoX opens MakeVideoActivityV2. When the
                        // clip uses list data, the clip is selected first and this presenter is
                        // handed over through the static sharedPresenter. A non-empty gotoX goes
                        // through SchemeRouter instead.
                        if (clip.themeType == 100) { // 详情页
                            if (clip.gotoX.isNullOrEmpty()) {
                                if (clip.isUseListData) {
                                    presenter.selectClip(clip.id!!)
                                    MakeVideoActivityV2.sharedPresenter = presenter
                                }
                                MakeVideoActivityV2.startWithLogMap(
                                    context as Activity, clip.id!!, sourceType ?: "", title, clip.logMap
                                )
                            } else {
                                SchemeRouter.goTo(context as Activity, clip.gotoX)
                            }
                        } else if (clip.themeType == 103) { // 图集详情页
                            MakeAlbumActivity.start(context, clip.id, clip.gotoIndex, clip.logMap, sourceType, title)
                        }
                        // Set for every VideoClipAdapter click, including themeType values that
                        // open nothing.
                        eventProperties = mapOf(
                            "item_id" to clip.id,
                            "item_title" to clip.title,
                            "theme_type" to clip.themeType
                        )
                    }
                    is ThemeAdapter -> { // 话题
                        val theme = rawModel.theme
                        val params: MutableMap<String, Any?> = HashMap()
                        params["title"] = theme.title
                        params["logmap"] = theme.logMap
                        SchemeRouter.goToWithParams(context as Activity, theme.gotoX, params as HashMap<String, String>)
                        eventProperties = mapOf(
                            "item_title" to theme.title,
                            "theme_type" to 101
                        )
                    }
                    is VideoTipItem -> { // 刷新
                        // Refresh runs only for a click on the refresh layout, which onBindMany
                        // binds as the sole click target for RefreshViewHolder.
                        if (viewHolder is VideoTipItem.RefreshViewHolder && view == viewHolder.refreshLayout) {
                            scrollToTop()
                            requestData(2)
                        }
                    }
                    is VideoClipActivityItem -> {// 活动封面
                        val activity = rawModel.activityInfo
                        val activityParams: MutableMap<String, Any?> = HashMap()
                        activityParams["logmap"] = activity.logMap
                        SchemeRouter.goToWithParams(context as Activity, activity.gotoX, activityParams as HashMap<String, String>)
                        eventProperties = mapOf(
                            "item_id" to activity.id,
                            "item_title" to activity.title,
                            "theme_type" to 102
                        )
                    }
                    is VideoCoverItem -> { // 推荐位
                        val item = rawModel.recommendInfo
                        val recommendParams: MutableMap<String, Any?> = HashMap()
                        recommendParams["logmap"] = item.logMap
                        EventTracker.trackRecommendCardTap(item.title)
                        SchemeRouter.goToWithParams(context as Activity, item.gotoX, recommendParams as HashMap<String, String>)
                        eventProperties = mapOf(
                            "item_id" to item.id,
                            "item_title" to item.title,
                            "theme_type" to 104
                        )
                    }
                }
                // VideoTipItem clicks and unmatched model types leave this null, so they are not
                // tracked.
                if (eventProperties != null) {
                    EventTracker.trackEvent("video_index_click", eventProperties)
                }
            }

            override fun onBindMany(viewHolder: CementViewHolder): List<View?> {
                return if (viewHolder is VideoTipItem.RefreshViewHolder) {
                    listOf(viewHolder.refreshLayout)
                } else {
                    listOf(viewHolder.itemView)
                }
            }
        })
        adapter.setOnItemLongClickListener(object : CementAdapter.OnItemLongClickListener {
            override fun onLongClick(itemView: View, viewHolder: CementViewHolder, position: Int, model: com.talvetra.framework.cement.CementModel<*>): Boolean {
                // Long-press is handled, returning true, only for ClipItem rows in the collection
                // category; everything else returns false to allow default handling.
                if (model is ClipItem && categoryId == "custom_category_collect_id") {
                    val data: MutableList<String> = ArrayList()
                    data.add("删除")
                    moreDialog = ZaoBtmListDialog(context, data, object : BaseListAdapter.ItemClickListener<Any> {
                        override fun onItemClick(data: Any) {
                            if (data.toString() == "删除") {
                                // The presenter performs the removal and later calls
                                // onItemRemoved.
                                presenter.updateClipModel(model.clip.id, model)
                            }
                            moreDialog?.dismiss()
                        }
                    })
                    moreDialog?.show(fragmentManager!!, "MoreAction")
                    return true
                }
                return false
            }
        })
    }

    /**
     * Removes the model locally and shows the empty view once the last row is gone; the toast is
     * shown in every case.
     */
    override fun onItemRemoved(model: CementModel<*>) {
        adapter.removeModel(model)
        if (adapter.dataList.size == 0) {
            showEmptyView()
        }
        showToast("删除成功")
    }

    /**
     * Walks backward from the last row to the most recent VideoClipAdapter and returns its clip
     * id. For example, with [clip A, clip B, tip], it checks index 2 (tip), then index 1 (B), and
     * returns B's id. An empty list returns "". Index 0 is covered by the check after the loop.
     */
    override fun getEmptyText(): String {
        var id = ""
        if (adapter.dataList != null && adapter.dataList.size > 0) {
            val size: Int = adapter.dataList.size
            var end = size - 1
            var model = adapter.dataList[end]
            while (end > 0 && model !is VideoClipAdapter<*>) {
                end--
                model = adapter.dataList[end]
            }
            if (model is VideoClipAdapter<*>) {
                id = model.clip.id!!
            }
        }
        return id
    }

    /**
     * When the page becomes visible, it preloads, tracks the tap and checks staleness; when
     * hidden, it drops both the delayed preload posted by showData and any preloading in progress.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            preloadVisibleVideos()
            EventTracker.trackMainCategoryTap(title, categoryId)
            refreshIfStale()
        } else {
            MainThreadExecutor.cancel("preLoad")
            videoPreloader.cancelPreload()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
    }

    /**
     * A refresh replaces the rows, so the hover-reported ids are cleared, and preloading waits 200
     * ms, presumably to let the new rows lay out.
     */
    override fun showData(newList: List<CementModel<*>>, isRefresh: Boolean, hasMore: Boolean, isCache: Boolean) {
        super.showData(newList, isRefresh, hasMore, isCache)
        if (isRefresh) {
            loggedClipIds.clear()
            MainThreadExecutor.postDelayed("preLoad", Runnable { preloadVisibleVideos() }, 200)
        }
    }

    /**
     * Needs a list and at least one row. Range indices outside the data are skipped, so a range of
     * -1 to 5 over 4 rows preloads only indices 0 to 3.
     */
    private fun preloadVisibleVideos() {
        if (recyclerView == null
            || adapter.dataList.isEmpty()
        ) {
            return
        }
        val visibleItemRange = ViewUtils.getVisibleItemRange(recyclerView)
        ZaoLog.logDebug("可见范围  " + visibleItemRange[0] + ":" + visibleItemRange[1])
        val urls: MutableList<String> = ArrayList()
        for (i in visibleItemRange[0]..visibleItemRange[1]) {
            if (i >= 0 && i < adapter.dataList.size) {
                val model: Any = adapter.dataList[i]
                if (model is ClipItem) {
                    val url = model.clip.playUrl
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url!!)
                    }
                }
            }
        }
        videoPreloader.preloadUrls(urls)
    }

    override fun notifyTipsChanged(tips: VideoTipInfo) {
        val fragment = parentFragment
        if (fragment is MainTabVideoFragment) {
            fragment.showTip(tips)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.video_clip_sub_pager
    }

    override fun getSpanCount(): Int {
        return 2
    }

    /**
     * (0, 0) is treated as nothing to restore. A position past the end of the data is ignored,
     * while a position equal to the size is still passed to the layout manager.
     */
    override fun onItemRangeChanged(position: Int, offset: Int) {
        if (position == 0 && offset == 0) {
            return
        }
        if (adapter != null && adapter.dataList != null) {
            if (position > adapter.dataList.size) {
                return
            }
            lm.scrollToPositionWithOffset(position, offset)
        }
    }

    /**
     * Skips the request when the view is not created yet or a refresh is already running.
     */
    fun refreshIfNeeded() {
        if (viewCreated && !refreshLayout.isRefreshing) {
            requestData(3)
        }
    }

    /**
     * Applies only to category "-1", and only when data has loaded, the view exists, the page is
     * visible and no refresh is running.
     */
    private fun refreshIfStale() {
        if (TextUtils.equals(categoryId, "-1")
            && dataLoaded && viewCreated && userVisibleHint // 当前可见
            && !refreshLayout.isRefreshing) {
            // With a last refresh at 10:00:00 and now at 10:05:01, the difference is 301000 ms,
            // which exceeds 300000 ms. The data is reloaded and the timestamp reset, so the next
            // reload waits another five minutes.
            if (lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
                lastRefreshTime = System.currentTimeMillis()
                requestData(4)
            }
        }
    }

    override fun showLoading() {
        processingDialog.show()
    }

    override fun hideLoading() {
        processingDialog.dismiss()
    }

    /**
     * Delivered on the main thread. Type 13 reloads category "-2" after a one-second delay under
     * the "refresh" tag, which onDestroy cancels; type 15 reloads the collection category
     * immediately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        if (baseEvent.type == 13) {
            if (TextUtils.equals(categoryId, "-2")) {
                // 延迟刷新
                MainThreadExecutor.postDelayed("refresh", Runnable { requestData(2) }, 1000)
            }
        } else if (baseEvent.type == 15 && categoryId == "custom_category_collect_id") {
            requestData(2)
        }
    }

    /**
     * Cancels tasks posted under each ThemeAdapter's cache key, this page's hover tag and the
     * "refresh" tag, then unregisters from the event bus. The adapter check avoids touching an
     * adapter that was never set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isAdapterInitialized()) {
            for (clip in adapter.dataList) {
                if (clip is ThemeAdapter) {
                    MainThreadExecutor.cancel(clip.cacheKey())
                }
            }
        }
        MainThreadExecutor.cancel("hover_thumbnail_tag${this@VideoClipSubPage.hashCode()}")
        MainThreadExecutor.cancel("refresh")
        EventBus.unregister(this)
    }

    companion object {
        /**
         * The argument keys match those initViews reads, with the category id stored under "data".
         */
        fun newInstance(categoryId: String, title: String, sourceType: String?): VideoClipSubPage {
            val page = VideoClipSubPage()
            val args = Bundle()
            args.putString("data", categoryId)
            args.putString("title", title)
            args.putString("sourceType", sourceType)
            page.arguments = args
            return page
        }
    }
}

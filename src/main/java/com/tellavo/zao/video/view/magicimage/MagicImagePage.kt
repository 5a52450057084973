/*
 * Shows one category of clips in a list fragment and runs the work around it: video preloading,
 * exposure and hover statistics, stale-data refresh and event-driven reloads. The presenter built
 * for categoryId delivers items through showData, which resets hover dedupe and schedules a
 * preload after each refresh. When scrolling stops, one listener preloads visible videos, may load
 * the category and arms a delayed hover log, while a second schedules a delayed ExposureReporter
 * call. Delayed work goes to MainThreadExecutor under string tags, so later posts, scroll starts,
 * hiding or onDestroy can cancel it.
 */
package com.tellavo.zao.video.view.magicimage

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
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.common.BaseListFragment
import com.tellavo.zao.util.StatisticsReporter
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.video.adapter.ClipItem
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipActivityItem
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.adapter.VideoClipItem
import com.tellavo.zao.video.adapter.VideoCoverItem
import com.tellavo.zao.video.adapter.VideoTipItem
import com.tellavo.zao.video.view.MakeVideoActivityV2
import com.tellavo.zao.videoplayer.PreloadManager
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.SimpleCementAdapter
import com.mm.util.thread.MainThreadExecutor

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MagicImagePage : BaseListFragment<MagicClipListPresenterImpl>(), MagicImageContract.Presenter {

    /**
     * Clip ids already sent as hover logs since the last refresh; add returns false for a repeat,
     * so each clip is logged at most once until showData clears the set.
     */
    private var loggedClipIds = HashSet<String>()
    /**
     * True while a delayed hover log is posted and has not yet run, so the non-idle scroll branch
     * cancels only when something is pending.
     */
    private var hoverLogPending = false
    /**
     * Seconds to wait before a hover log fires; onActivityCreated replaces it with the stored
     * value, which defaults to 3.
     */
    private var hoverDelaySeconds = 1

    private lateinit var processingDialog: LoadingDialog
    /**
     * Passed to the presenter and compared against fixed ids to choose padding, the cover
     * decoration, stale refresh and which events trigger reloads.
     */
    private var categoryId: String = "test"
    /**
     * Milliseconds timestamp of the last stale refresh; 0 means unset, and onActivityCreated then
     * sets it to the current time.
     */
    private var lastRefreshTime = 0L
    private var sourceType = "test_source"
    private var tabName: String? = null
    /**
     * Vertical scroll summed since the last idle state; a positive total makes the idle handler
     * call loadCategory.
     */
    var scrollDistance: Int = 0

    /**
     * Receives the play URLs of visible clips and is cancelled when the page is hidden.
     */
    private val videoPreloader = PreloadManager("VideoClipSubPage")

    override fun createPresenter(): MagicClipListPresenterImpl {
        // The presenter is bound to this page and its lifecycle and is given the categoryId held
        // at creation time.
        return MagicClipListPresenterImpl(this, lifecycle).apply {
            setCategory(categoryId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Restores the presenter paging state, refresh time and source saved in
        // onSaveInstanceState; on first creation the field defaults stay.
        if (savedInstanceState != null) {
            presenter.hasMore = savedInstanceState.getBoolean("hasMore")
            presenter.setPageSize(savedInstanceState.getInt("postion"))
            presenter.setTotal(savedInstanceState.getInt("offset"))
            presenter.setTipInfo(savedInstanceState.getParcelable("tips"))
            lastRefreshTime = savedInstanceState.getLong("lastRefreshTime")
            sourceType = savedInstanceState.getString("sourceType")
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // First creation starts the five-minute clock now, so refreshIfStale cannot refresh before
        // five minutes pass; a restored time keeps its original age.
        if (lastRefreshTime <= 0) {
            lastRefreshTime = System.currentTimeMillis()
        }
        refreshIfStale()

        hoverDelaySeconds = KvStorage.getAppInt("200_hover_clip_thumbnail", 3)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("hasMore", presenter.hasMore)
        // Saves the first visible position and the top of its view; the offset falls back to 0
        // when that view is not laid out.
        val postion = lm.findFirstVisibleItemPosition()
        val offset = lm.findViewByPosition(postion)?.top ?: 0
        outState.putInt("postion", postion)
        outState.putInt("offset", offset)
        outState.putParcelable("tips", presenter.getTipInfo())
        outState.putLong("lastRefreshTime", lastRefreshTime)
        outState.putString("sourceType", sourceType)
        super.onSaveInstanceState(outState)
    }

    override fun initViews(contentView: View) {
        super.initViews(contentView)
        if (TextUtils.equals(tabName, "推荐") || TextUtils.equals(categoryId, "-3")) {
            refreshLayout!!.setPadding(0, ViewUtils.dpToPx(4f), 0, 0)
        }
        if (TextUtils.equals(categoryId, "-1")) {
            // Only in category -1, a cover item at position 0 gets 16 dp of space above it; all
            // other items keep zero offsets.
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
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is positive for downward scroll, so the sum tells the idle handler the net
                // direction; for example +300 then -100 leaves 200.
                scrollDistance += dy
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        preloadVisibleVideos()

                        if (scrollDistance > 0) {
                            // A net downward scroll asks the presenter to load the category; a net
                            // upward or zero scroll skips it.
                            presenter.loadCategory(categoryId)
                        }
                        // Reset so the next gesture starts counting from zero.
                        scrollDistance = 0

                        val layoutManager = recyclerView.getLayoutManager()
                        if (layoutManager is LinearLayoutManager) {
                            val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()

                            val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()

                            // Hover logging arms only when both completely visible positions are
                            // above 0, so a list resting at its very top, or one with no
                            // completely visible item (-1), logs nothing.
                            if (firstCompletelyVisibleItemPosition > 0 && lastCompletelyVisibleItemPosition > 0) {
                                hoverLogPending = true
                                MDLog.i("ZAO-STATISTIC", "pending logHoverClipThumbnail")
                                // The runnable captures the positions seen at idle time, and a
                                // scroll start before the delay ends cancels it by the same tag.
                                // The tag's suffix is the companion object's hash, so it is the
                                // same for every instance of this page.
                                MainThreadExecutor.postDelayed("hover_thumbnail_tag${MagicImagePage.hashCode()}", Runnable {
                                    MDLog.i("ZAO-STATISTIC", "trigger logHoverClipThumbnail")
                                    hoverLogPending = false
                                    // Each ClipItem in the captured range is logged once; with a
                                    // delay of 3, a list idle on positions 2 to 5 logs those clips
                                    // after 3000 ms unless they were already logged since the last
                                    // refresh.
                                    for (i in firstCompletelyVisibleItemPosition..lastCompletelyVisibleItemPosition) {
                                        val item = adapter.getModel(i)
                                        if (item is ClipItem) {
                                            val clipId = item.clip.id
                                            if (loggedClipIds.add(clipId)) {
                                                StatisticsReporter.logHoverClipThumbnail(clipId)
                                            }
                                        }
                                    }
                                }, hoverDelaySeconds * 1000L)
                            }
                        }
                    }

                    else -> {
                        // Any non-idle state cancels a pending hover log, so only a rest lasting
                        // the full delay is counted.
                        if (hoverLogPending) {
                            MDLog.i("ZAO-STATISTIC", "cancel logHoverClipThumbnail")
                            MainThreadExecutor.cancel("hover_thumbnail_tag${MagicImagePage.hashCode()}")
                            hoverLogPending = false
                        }
                    }
                }
            }
        })
        //埋点
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle schedules an exposure report, and any other state cancels the one still
                // waiting, so items scrolled past within a second are not reported.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleExposure()
                } else {
                    MainThreadExecutor.cancel("statistic_task_tag")
                }
            }
        })
        processingDialog = LoadingDialog(context, false, DialogInterface.OnCancelListener {})
        // Pairs with the unregister in onDestroy; while registered, onMessageEvent receives events
        // on the main thread.
        EventBus.register(this)
    }

    private fun reportVisibleExposure() {
        if (recyclerView == null) {
            return
        }

        // Cancelling before posting keeps at most one report pending, so several idle states or
        // resumes within a second collapse into one report one second after the last call.
        MainThreadExecutor.cancel("statistic_task_tag")
        MainThreadExecutor.postDelayed("statistic_task_tag", Runnable {
            // The layout manager and adapter are read when the task runs, one second later, not
            // when it is posted.
            ExposureReporter.reportExposure(recyclerView!!.layoutManager, adapter)
        }, 1000)
    }

    override fun setupAdapter(adapter: SimpleCementAdapter) {
        // Clicks on the whole item view, or on the refresh layout for a tip item's refresh holder,
        // arrive here.
        adapter.addEventHook(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onClick(view: View, holder: CementViewHolder, viewType: Int, model: com.talvetra.framework.cement.CementModel<*>) {
                // Tracking is a separate check from the navigation below, so a model that passes
                // both checks is tracked and then opened.
                if (model is VideoClipAdapter<*>) {
                    val clip = model.clip
                    EventTracker.trackEvent(
                            "motu_index_click",
                            mapOf(
                                    "motu_id" to clip.id,
                                    "motu_name" to clip.title,
                                    "theme_type" to clip.themeType
                            )
                    )
                }
                if (model is VideoClipItem) {
                    val item = model
                    // With no gotoX the clip opens the make-video screen with its id, source, tab
                    // and log map; otherwise the scheme router follows gotoX.
                    if (item.clip.gotoX.isNullOrEmpty()) {
                        MakeVideoActivityV2.startMagicImage(context as Activity, item.clip.id!!, sourceType, tabName,
                                item.clip.logMap)
                    } else {
                        SchemeRouter.goTo(activity, item.clip.gotoX)
                    }
                } else if (model is VideoClipActivityItem) {
                    val activityItem = model
                    EventTracker.trackEvent(
                            "motu_index_click",
                            mapOf(
                                    "motu_id" to activityItem.activityInfo.id,
                                    "motu_name" to activityItem.activityInfo.title,
                                    "theme_type" to 102
                            )
                    )
                    SchemeRouter.goTo(activity, activityItem.activityInfo.gotoX)
                }
            }

            override fun onBindMany(holder: CementViewHolder): List<View> {
                // Refresh holders of tip items take the click on their refresh layout instead of
                // the whole item view.
                return if (holder is VideoTipItem.RefreshViewHolder) {
                    listOf(holder.refreshLayout)
                } else {
                    listOf(holder.itemView)
                }
            }
        })

        adapter.setOnItemLongClickListener(object : com.talvetra.framework.cement.CementAdapter.OnItemLongClickListener {
            override fun onLongClick(itemView: View, holder: CementViewHolder, position: Int, model: com.talvetra.framework.cement.CementModel<*>): Boolean {
                // Returning false leaves long presses unhandled.
                return false
            }
        })
    }

    override fun getEmptyText(): String {
        // Walks back from the last element to the nearest VideoClipAdapter and returns its clip
        // id; for example [clip a, clip b, tip] returns b's id. Index 0 is reached as the loop's
        // last step, and a list with no such model, or an empty list, yields an empty string.
        val list = adapter.dataList
        if (list.size > 0) {
            var lastItem = list[list.size - 1] as CementModel<*>
            var reverseIndex = list.size - 1
            while (reverseIndex > 0 && lastItem !is VideoClipAdapter<*>) {
                lastItem = list[--reverseIndex] as CementModel<*>
            }
            if (lastItem is VideoClipAdapter<*>) {
                return lastItem.clip.id!!
            }
        }
        return ""
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible preloads, tracks the category tap and checks staleness; becoming hidden
        // cancels both the delayed and the running preload.
        if (isVisibleToUser) {
            preloadVisibleVideos()

            EventTracker.trackMainCategoryTap(tabName, categoryId)

            refreshIfStale()
        } else {
            MainThreadExecutor.cancel("preLoad")
            videoPreloader.cancelPreload()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
        // Resuming refreshes a stale list and schedules an exposure report for what is already on
        // screen, without waiting for a scroll.
        reportVisibleExposure()
    }

    override fun showData(newList: List<CementModel<*>>, refresh: Boolean, hasMore: Boolean, isLoadFromCache: Boolean) {
        super.showData(newList, refresh, hasMore, isLoadFromCache)
        // A refresh restarts hover dedupe and runs preloading 200 ms later under the preLoad tag,
        // which hiding the page cancels.
        if (refresh) {
            loggedClipIds.clear()
            MainThreadExecutor.postDelayed("preLoad", Runnable {
                preloadVisibleVideos()
            }, 200)
        }
    }

    private fun preloadVisibleVideos() {
        if (recyclerView == null || adapter.dataList.isEmpty()) {
            return
        }
        // Indexes outside the data list are skipped, so a range that holds -1 or runs past the end
        // still preloads only real items; clips with an empty play URL are left out.
        val visibleItemRange = ViewUtils.getVisibleItemRange(recyclerView)
        ZaoLog.logDebug("可见范围  ${visibleItemRange[0]}:${visibleItemRange[1]}")
        val urls = mutableListOf<String>()
        for (i in visibleItemRange[0]..visibleItemRange[1]) {
            if (i >= 0 && i < adapter.dataList.size) {
                val item = adapter.dataList[i] as CementModel<*>
                if (item is ClipItem) {
                    val playUrl = item.clip.getPlayUrl()
                    if (!TextUtils.isEmpty(playUrl)) {
                        urls.add(playUrl!!)
                    }
                }
            }
        }

        // The visible batch is handed over at once, even as an empty list when no visible item has
        // a URL.
        videoPreloader.preloadUrls(urls)
    }

    private fun refreshIfStale() {
        // Stale refresh applies only to category -1, and only when data is loaded, the view
        // exists, the page is visible and no refresh is running.
        if (!TextUtils.equals(categoryId, "-1") || !dataLoaded || !viewCreated || !userVisibleHint || refreshLayout.isRefreshing) {
            return
        }
        if (lastRefreshTime > 0) {
            // 5 * 60 * 1000 = 300000 ms, so 301000 ms since the last refresh triggers
            // requestData(4) and restarts the clock, while 299000 ms does nothing.
            if ((System.currentTimeMillis() - lastRefreshTime) > 5 * (60 * 1000)) {
                //满五分钟
                lastRefreshTime = System.currentTimeMillis()
                requestData(4)
            }
        }
    }

    override fun hideLoading() {
        processingDialog.show()
    }

    override fun reset() {
        processingDialog.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        // Type 13 reloads category -2 after one second under the refresh tag, which onDestroy
        // cancels; type 15 reloads the collect category at once; all other types and categories
        // are ignored.
        if (baseEvent.type == 13) {
            if (TextUtils.equals(categoryId, "-2")) {
                MainThreadExecutor.postDelayed("refresh", Runnable {
                    requestData(2)
                }, 1000)
            }
        } else if (baseEvent.type == 15) {
            if (categoryId == "custom_category_collect_id") {
                requestData(2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isAdapterInitialized guards against an adapter that was never created. Each ThemeAdapter's
        // pending task is keyed by its cacheKey.
        if (isAdapterInitialized()) {
            adapter.dataList.forEach {
                if (it is ThemeAdapter) {
                    MainThreadExecutor.cancel(it.cacheKey())
                }
            }
        }
        // Cancels a pending hover log and a delayed reload, then stops event delivery.
        MainThreadExecutor.cancel("hover_thumbnail_tag${MagicImagePage.hashCode()}")
        MainThreadExecutor.cancel("refresh")
        EventBus.unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.magic_clip_sub_pager
    }

    override fun getSpanCount(): Int {
        return 2
    }

    companion object
}

package com.tellavo.zao.myyh.view

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.AccountApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.material.service.MaterialService
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.TokenTransferData
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.bean.MagicImgLayoutSource
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.presenter.MagicClipViewModel
import com.tellavo.zao.myyh.presenter.MakePresenter
import com.tellavo.zao.payment.presenter.VipPresenter
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.ui.adapter.BaseListAdapter
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog
import com.tellavo.zao.ui.web.WebBottomSheet
import com.tellavo.zao.util.ScreenUtil
import com.tellavo.zao.util.StatisticsTextUtil
import com.tellavo.zao.util.optional.Optional
import com.tellavo.zao.video.adapter.VideoPagerAdapter
import com.tellavo.zao.video.view.GuideMakeVideoFragment
import com.tellavo.zao.video.view.VideoPlayFragment
import com.tellavo.zao.video.widget.MakeVideoPager
import com.tellavo.zao.framework.util.StatusBarUtil
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.common.ActivityTracker
import com.tellavo.zao.mvp.BaseSubscriber
import com.mm.util.thread.MainThreadExecutor
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Acts as the adapter's fragment factory and clip sink, as the playback listener, and as MakeHost,
 * whose onPrevious/onNext calls lock or unlock paging.
 */
class MagicImgProfileListActivity : BaseActivity(),
    VideoPagerAdapter.Listener,
    VideoPlayFragment.PlaybackListener, MakeHost {
    /**
     * Bound in initViews; initData and the intercept listener both use it, so initViews must run
     * first.
     */
    protected lateinit var viewPager: MakeVideoPager
    private lateinit var ivBack: ImageView
    private lateinit var loadingView: LoadingView
    private lateinit var ivMoreAction: ImageView
    private lateinit var coverLayout: FrameLayout
    private lateinit var coverImage: ImageView
    private lateinit var tvUploadName: TextView
    private lateinit var tvVideoLookTimeDesc: TextView
    private lateinit var header: ViewGroup
    /**
     * Kept in a field so the item-click handler can dismiss it; each call to showMoreActionDialog
     * replaces it.
     */
    private var moreActionDialog: ZaoBtmListDialog? = null
    /**
     * Assigned only in initData, but the pager intercept listener and onBackPressed read it, so
     * they rely on initData having run.
     */
    private lateinit var adapter: VideoPagerAdapter

    /**
     * The id to open on, from the launch extra; page selection later overwrites it with the
     * selected clip's id, or "" when that page has no clip.
     */
    private var clipId = ""
    private var currentClipId: String? = null
    private var initialClipId: String? = null
    private var statisticLogMap: String? = null
    private var currentClip: VideoClip? = null
    /**
     * Compared in bindClip so that only an update to the visible page refreshes the header.
     */
    private var currentPosition = 0
    private var firstAnimator: AnimatorSet? = null
    private var secondAnimator: AnimatorSet? = null
    /**
     * Four dp converted to pixels at the end of initData.
     */
    private var dpOffset = 0

    private var layoutSource: MagicImgLayoutSource = MagicImgLayoutSource.SUBLIST
    private var imgType: MagicImgType = MagicImgType.MYYH
    private var stringList: MutableList<String> = ArrayList()
    /**
     * The same list instance is handed to VideoPagerAdapter, so replacing an entry in bindClip is
     * seen by both; its size is fixed once initData runs.
     */
    protected val clips: ArrayList<Optional<VideoClip>> = ArrayList()
    protected val presenter by viewModels<MagicClipViewModel>()
    private val paymentPresenter by viewModels<VipPresenter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so it happens ahead of the base class's own setup.
        MakePresenter.prepare()
        super.onCreate(savedInstanceState)
    }

    override fun initComponents(savedInstanceState: Bundle?) {
        super.initComponents(savedInstanceState)
        // Extras are read before the views are bound. A finish() inside readIntentExtras only
        // returns from that method, so initViews still runs.
        readIntentExtras(intent?.extras)
        initViews()
    }

    private fun readIntentExtras(extras: Bundle?) {
        intent?.run {
            // When the extra is present, the same id seeds the target, current and initial ids.
            if (hasExtra("extra_clip_id")) {
                clipId = getStringExtra("extra_clip_id")!!
                currentClipId = clipId
                initialClipId = clipId
            }
            if (hasExtra("statistic_log_map")) {
                statisticLogMap =
                    getStringExtra("statistic_log_map")
            }
        }
        // Both the type and the layout source are required. `as?` turns a missing value or one of
        // the wrong type into null, and either case finishes the activity.
        val type = intent?.getSerializableExtra("extra_magic_img_type") as? MagicImgType
        if (type == null) {
            finish()
            return
        }
        imgType = type
        val source = intent?.getSerializableExtra("extra_magic_img_layout_source") as? MagicImgLayoutSource
        if (source == null) {
            finish()
            return
        }
        layoutSource = source
        // Runs in lifecycleScope, so the subscription setup is cancelled together with the
        // activity's lifecycle.
        lifecycleScope.launch {
            paymentPresenter.initSubscribe()
        }
    }

    override fun initViews() {
        super.initViews()
        viewPager = fview(R.id.view_pager)
        header = fview(R.id.header)
        ivBack = fview(R.id.iv_back)
        loadingView = fview(R.id.clip_loading_view)
        ivBack.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onBackPressed()
            }
        })
        ivMoreAction = fview(R.id.iv_menu_action)
        ivMoreAction.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                showMoreActionDialog()
            }
        })
        // Called once the header is bound; initWindow looks the header up again by id to set its
        // top margin.
        initWindow()
        coverLayout = fview(R.id.makeVideoCoverLayout)
        coverImage = fview(R.id.makeVideoCoverImg)
        tvUploadName = findViewById(R.id.tv_upload_name)
        tvVideoLookTimeDesc = findViewById(R.id.video_look_time_desc)
        // While the current page is a GuideMakeVideoFragment with an unfinished guide, each
        // intercept check advances its cascading state and scrolls the pager by the returned
        // offset. Adding 0.5 before truncating rounds non-negative offsets: 12.3 scrolls to -12
        // and 12.6 to -13. Returning true consumes the touch.
        viewPager.setEventListener(object : MakeVideoPager.OnInterceptListener {
            override fun shouldIntercept(): Boolean {
                val fragment =
                    adapter.currentFragment
                if (fragment is GuideMakeVideoFragment) {
                    if (!fragment.isGuideFinished()) {
                        if (fragment.updateCascadingState()) {
                            val offset = fragment.setupAnimators()
                            viewPager.scrollTo(
                                0,
                                -(0.5f + offset).toInt()
                            )
                            return true
                        } else {
                            // When the state no longer advances, the guide is switched off and
                            // false lets the pager handle the touch normally.
                            fragment.setGuideEnabled(false)
                        }
                    }
                }
                return false
            }
        })
    }


    override fun initData() {
        super.initData()
        // Clips are chosen by layout source and type, and each one is wrapped as present. The
        // index search below calls get() on every entry and relies on that.
        val tempClips: List<VideoClip> =
            presenter.getClips(layoutSource, imgType)
        clips.addAll(tempClips.map { Optional.of(it) })
        adapter = VideoPagerAdapter(
            supportFragmentManager,
            clips,
            this
        )
        viewPager.setAdapter(adapter)
        // On selection a VideoPlayFragment first gets the clip and starts playback, then the
        // shared state and header update through onClipChanged, and only after that is a
        // DanceFragment told it is visible.
        viewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val fragment: Fragment? = getAdapterFragment(position)
                if (fragment is VideoPlayFragment) {
                    val clip: VideoClip? = clips[position].orElse(null)
                    fragment.clip = clip
                    clipId = clip?.id ?: ""
                    currentClip = clip
                    fragment.startPlayback()
                }
                onClipChanged(position)
                if (fragment is DanceFragment) {
                    fragment.onClipVisible()
                }
            }
        })
        // Finds the page of the launch clip id; with ids [a, b, c] and clipId b it picks 1, and
        // with no match it stays at 0.
        var currentClipIndex = 0
        for (i in clips.indices) {
            val clip: VideoClip = clips[i].get()
            if (clip.id == clipId) {
                currentClipIndex = i
                break
            }
        }
        // onClipChanged is called directly so the first page's clip, header and keep-alive are set
        // without depending on a page-selected callback.
        viewPager.setCurrentItem(currentClipIndex, false)
        onClipChanged(currentClipIndex)
        setLoading(false)
        // The swipe guide needs a next page, so it is offered only with at least two clips.
        if (clips.size > 1) {
            showGuide(clips.size)
        }
        dpOffset = ScreenUtil.dpToPx(4f)
    }

    /**
     * Only DANCE_3D gets the 3D fragment; every other type falls through to the 2D one.
     */
    override fun createFragment(position: Int, clip: VideoClip): Fragment =
        when (imgType) {
            MagicImgType.DANCE_3D -> Dance3DFragment.newInstance(position, clip)
            else -> Dance2DFragment.newInstance(position, clip)
        }

    private fun getAdapterFragment(position: Int): Fragment? {
        return adapter.getFragment(position)
    }

    /**
     * Locks paging and hides the header; onNext reverses both.
     */
    override fun onPrevious() {
        viewPager.setScrollable(false)
        header.visibility = View.GONE
    }

    override fun onNext() {
        viewPager.setScrollable(true)
        header.visibility = View.VISIBLE
    }

    /**
     * Uses the stored timestamp, which defaults to 0, so on a first run the difference is huge and
     * the guide shows. abs also lets a clock set back by more than the window pass.
     */
    private fun showGuide(videoCount: Int) {
        val currentTime = System.currentTimeMillis()
        val lastTime: Long = KvStorage.getAppLong("guide_last_show_time", 0L)
        // show the guide at most once every 30 days
        if (abs(currentTime - lastTime) > 2592000000L) {
            // The timestamp is saved before the fragment is checked, so the window restarts even
            // when the current page is not a guide fragment.
            KvStorage.putAppValue("guide_last_show_time", currentTime)
            val fragment =
                adapter.currentFragment
            if (fragment is GuideMakeVideoFragment) {
                if (!fragment.isGuideFinished()) {
                    if (videoCount > 1) {
                        // Index 1 is the page after the first one; its cover is only used as the
                        // preview when it is non-null.
                        val nextClip = clips[1].orElse(null)
                        if (nextClip != null) {
                            val coverUrl = nextClip.cover
                            if (coverUrl != null) {
                                fragment.setGuideDuration(5000)
                                fragment.setSectionWaiting(0, 400)
                                fragment.setNextCover(coverUrl)
                            }
                        }
                    }
                    // Runs for any unfinished guide, whether or not a cover was set.
                    fragment.savePositionAndPause()
                }
            }
        }
    }

    /**
     * Lets the content draw behind a transparent status bar, then pushes the header down by the
     * status-bar height so it is not covered.
     */
    private fun initWindow() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        setLightStatusBar(true)
        val headerLayout = findViewById<View>(R.id.header)
        val layoutParams =
            headerLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this)
        headerLayout.layoutParams = layoutParams
    }

    /**
     * true clears the light-status-bar flag and false sets it, on API 23 and up only. The vendor
     * call below runs on every version.
     */
    private fun setLightStatusBar(isDarkStatusBar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            var systemUiVisibility = decorView.systemUiVisibility
            systemUiVisibility = if (isDarkStatusBar) {
                systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            decorView.systemUiVisibility = systemUiVisibility
        }
        setStatusBarMode(isDarkStatusBar)
    }

    /**
     * Inverts the argument: true here becomes false for the vendor call.
     */
    private fun setStatusBarMode(isDarkStatusBar: Boolean) {
        if (isDarkStatusBar) {
            setMiuiDarkMode(this, false)
        } else {
            setMiuiDarkMode(this, true)
        }
    }

    /**
     * Looks up a vendor window class and its setExtraFlags method by reflection. The first
     * argument is the dark-mode bit when status is true and 0 otherwise, and the second is always
     * the bit. Any exception, such as the class being absent, is logged and gives false.
     */
    private fun setMiuiDarkMode(activity: Activity, status: Boolean): Boolean {
        val window = activity.window
        val clazz: Class<*> = window.javaClass
        try {
            var darkModeFlag = 0
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod(
                "setExtraFlags",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            //只需要状态栏透明,黑色文字（状态栏颜色变化）
            //仅需要状态栏透明
            extraFlagField.invoke(window, if (status) darkModeFlag else 0, darkModeFlag)
            return true
        } catch (e: Exception) {
            MDLog.printErrStackTrace("ZAO", e)
        }
        return false
    }

    private fun setLoading(isLoading: Boolean) {
        loadingView.toggleLoading(isLoading)
    }

    /**
     * currentClip changes only when the entry at position is present; otherwise the previous clip
     * stays in place.
     */
    private fun onClipChanged(position: Int) {
        val optional: Optional<VideoClip>? = clips.getOrNull(position)
        if (optional != null && optional.isPresent) {
            currentClip = optional.get()
        }
        val finalOptional: Optional<VideoClip>? = clips.getOrNull(clips.size - 1)
        if (finalOptional != null && finalOptional.isPresent) {
            currentClipId = finalOptional.get()?.id ?: currentClipId
        }
        val selectedClip = currentClip
        currentPosition = position
        // Each page change restarts the idle countdown before the header text refreshes.
        refreshKeepAlive()
        updateTitleViews()
    }

    /**
     * The visible fragment may consume back first, for example to close its own UI; only then does
     * the activity close.
     */
    override fun onBackPressed() {
        val fragment = adapter.currentFragment
        if (fragment is BaseFragment && fragment.handleBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * The key comes from this instance's hash code, so each activity cancels and reposts only its
     * own task. Each call pushes the idle mark to a full delay after the latest call.
     */
    private fun refreshKeepAlive() {
        MainThreadExecutor.cancel(hashCode().toString() + "")
        ActivityTracker.getInstance().markActive(this)
        // unregister after 7 minutes
        MainThreadExecutor.postDelayed(hashCode().toString() + "", Runnable {
            ActivityTracker.getInstance().markIdle(this@MagicImgProfileListActivity)
        }, 420000L)
    }

    override fun onResume() {
        super.onResume()
        refreshKeepAlive()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so the idle task cannot fire for a destroyed instance.
        MainThreadExecutor.cancel(hashCode().toString() + "")
        super.onDestroy()
        firstAnimator?.cancel()
        secondAnimator?.cancel()
    }

    private fun showMoreActionDialog() {
        val items: MutableList<String> = ArrayList()
        items.add(getString(R.string.copy_right))
        items.add(getString(R.string.report_text))
        val selectedClip: VideoClip? = currentClip
        if (selectedClip != null && selectedClip.allowRemoveVal == 1) {
            items.add(getString(R.string.delete))
        }
        moreActionDialog = ZaoBtmListDialog(
            this,
            items,
            object : BaseListAdapter.ItemClickListener<Any> {
                override fun onItemClick(item: Any) {
                    val action: String = item.toString()
                    moreActionDialog?.dismiss()
                    when {
                        getString(R.string.copy_right) == action -> {
                            showCopyrightSheet()
                        }
                        getString(R.string.report_text) == action -> {
                            // The clip is read again after the suspending fetch, so it reflects
                            // any page change meanwhile. The dialog needs a non-empty reason list
                            // and a clip, and reset runs either way.
                            lifecycleScope.launch {
                                hideLoading()
                                val reportReasons: List<ReportModel>? = presenter.getReportReasons()
                                val selectedClip = currentClip
                                if (reportReasons != null && reportReasons.isNotEmpty() && selectedClip != null) {
                                    val fragment = BottomReportDialog.newInstance(selectedClip.id, ArrayList(reportReasons))
                                    fragment.show(supportFragmentManager, "report")
                                }
                                reset()
                            }
                        }
                        getString(R.string.delete) == action -> {
                            // With no current clip, return leaves onItemClick. On success it shows
                            // a toast and closes the activity; failures go to BaseSubscriber's own
                            // handling.
                            val clip = currentClip ?: return
                            ApiClient.subscribeFlowable(ApiClient.createService(MaterialService::class.java).removeClip(clip.id),
                                object : BaseSubscriber<ApiResult<Any>>(this@MagicImgProfileListActivity, true) {
                                    override fun onSuccess(result: ApiResult<Any>?) {
                                        showToast("删除成功")
                                        finish()
                                    }
                                })
                        }
                    }
                }
            })
        moreActionDialog?.show(supportFragmentManager, "MoreAction")
    }

    /**
     * Positions outside the list are ignored. The entry is always replaced, but the header
     * refreshes only for the visible page.
     */
    override fun bindClip(position: Int, videoClip: VideoClip) {
        val size = clips.size
        if (position < 0 || size <= position) return
        clips[position] = Optional.of(videoClip)
        if (currentPosition == position) {
            currentClip = videoClip
            updateTitleViews()
        }
    }


    /**
     * With no clip the title becomes empty. The statistics line is written only when its text is
     * non-empty, so otherwise the previous text stays.
     */
    private fun updateTitleViews() {
        val title: String? = currentClip?.title ?: ""
        val videoStatisticsDesc: String? = currentClip?.statisticsText
        val videoStatisticsMap: Map<String, String>? = currentClip?.statisticsValues
        tvUploadName.text = title
        if (!TextUtils.isEmpty(videoStatisticsDesc)) {
            tvVideoLookTimeDesc.text = StatisticsTextUtil.format(
                videoStatisticsDesc, videoStatisticsMap,
                14, ScreenUtil.getColor(R.color.white), false
            )
        }
    }

    private fun showCopyrightSheet() {
        hideLoading()
        val service = ApiClient.createApi(
            AccountApi::class.java
        )
        ApiClient.subscribe(
            service.transferTokenSingle(),
            object :
                BaseSubscriber<ApiResult<TokenTransferData>>(this, false) {
                override fun onSuccess(entity: ApiResult<TokenTransferData>?) {
                    // Both callbacks return early if the activity is no longer alive, before
                    // touching any UI.
                    if (!this@MagicImgProfileListActivity.isAlive()) {
                        return
                    }
                    this@MagicImgProfileListActivity.reset()
                    if (entity == null) {
                        // A null entity or null data throws inside onSuccess, after reset has
                        // already run.
                        throw Exception("entity is null")
                    }
                    if (entity.data == null) {
                        throw Exception("data is null")
                    }
                    val url = KvStorage.getAppString(
                        "106_copyright",
                        "https://h5.service.example/static-pages/protocol.html?name=copyright"
                    )
                    WebBottomSheet(entity.data!!.getSessionUrl(url)).show(this@MagicImgProfileListActivity.supportFragmentManager, "copyright")
                }

                override fun onFailure(
                    code: Int,
                    message: String?,
                    body: DialogInfo?
                ) {
                    // Base failure handling runs first, then the same alive check and reset as on
                    // success.
                    super.onFailure(code, message, body)
                    if (!this@MagicImgProfileListActivity.isAlive()) {
                        return
                    }
                    this@MagicImgProfileListActivity.reset()
                }
            })
    }

    /**
     * Has the same effect as resumeViewPagerScroll: both re-enable paging.
     */
    fun enableViewPagerScroll() {
        viewPager.setScrollable(true)
    }

    fun resumeViewPagerScroll() {
        viewPager.setScrollable(true)
    }

    /**
     * Intentionally does nothing.
     */
    fun onEmptyCallback() {}
    override fun getLayoutId(): Int {
        return R.layout.activity_magic_img_profile_list
    }

    /**
     * Launches for a result with request code 273. The clip id, layout source and type are always
     * put; the activity finishes itself if the type or source extra is missing. The statistics map
     * is added only when it is non-null.
     */
    companion object {
        fun start(activity: Activity, clipId: String, layoutSource: MagicImgLayoutSource, type: MagicImgType, statisticLogMap: String?) {
            val starter = Intent(activity, MagicImgProfileListActivity::class.java)
            starter.putExtra("extra_clip_id", clipId)
            if (statisticLogMap != null) {
                starter.putExtra("statistic_log_map", statisticLogMap)
            }
            starter.putExtra("extra_magic_img_layout_source", layoutSource)
            starter.putExtra("extra_magic_img_type", type)
            activity.startActivityForResult(starter, 273)
        }
    }
}

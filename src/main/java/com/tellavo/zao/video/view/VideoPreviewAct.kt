/*
 * Shows a swipeable, full-screen pager of preview pages for a list of generated media items that a
 * caller hands over through launch. Each page is a fragment chosen from the item's videoPreType
 * and isSafePre. The activity handles the shared controls on top of the pages: delete and report,
 * the like/dislike prompt, a draggable share-to-friend card and a follow-up guide. It learns of
 * extra pages and replacement media through EventBus subscriptions, and it posts VideoResult
 * events when a page is selected near the end, when an item is deleted, and when it finishes. The
 * list moves from launch to onCreate through a process-wide map keyed by a random string, and
 * onDestroy removes the entry.
 */
package com.tellavo.zao.video.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.album.helper.MakeAlbumResultFragment
import com.tellavo.zao.album.view.SafeMakeAlbumResultFragment
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.broadcast.BroadcastUtils
import com.tellavo.zao.common.ActivityTracker
import com.tellavo.zao.database.repository.MakeVideoFeatureRepository
import com.tellavo.zao.database.repository.SessionRepository
import com.tellavo.zao.framework.util.ScreenshotMonitor
import com.tellavo.zao.framework.util.StatusBarUtil
import com.tellavo.zao.gif.view.GifDetailFragment
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.FaceInfo
import com.tellavo.zao.models.FeedbackModel
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.MakeVideoFeature
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.adapter.BaseListAdapter
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.SlideToCloseActivity
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.bean.ReplaceVideoInfo
import com.tellavo.zao.video.bean.VideoList
import com.tellavo.zao.video.bean.VideoResult
import com.tellavo.zao.video.presenter.VideoIdSubmitter
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.growingio.android.sdk.autoburry.VdsAgent
import com.mm.util.StringUtils2
import com.mm.util.thread.MainThreadExecutor
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.UUID

/**
 * 视频预览
 */
class VideoPreviewAct : SlideToCloseActivity(), MvpCallback, ShareDialogContract.ShareDialogView {

    /**
     * Key into pendingVideoLists; onDestroy uses it to remove this activity's entry.
     */
    private var dataKey: String? = null
    /**
     * The same ArrayList object the caller passed to launch, not a copy, so pages appended by
     * events and HD replacements also change the caller's list.
     */
    lateinit var videoList: ArrayList<Video>
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: PreviewPagerAdapter

    private lateinit var backBtn: ImageView
    private lateinit var deleteBtn: ImageView

    private lateinit var likeLayout: RelativeLayout
    private lateinit var likeTv: TextView
    private lateinit var unLikeTv: TextView

    private lateinit var headerLayout: View

    private lateinit var shareGuideLayout: LinearLayout
    private lateinit var shareGuideAvatarImg: ImageView
    private lateinit var shareGuideFriendNameTv: TextView

    private lateinit var chooseGuideLayout: RelativeLayout
    private lateinit var chooseDescTv: TextView
    private lateinit var choosePhotoGuideBtn: TextView
    private lateinit var chooseGuideCloseImg: ImageView // imageView

    /**
     * Held so that ReportMenuCallback can dismiss the menu before acting on an entry.
     */
    private var reportDialog: ZaoBtmListDialog? = null
    private val disposables7 = io.reactivex.disposables.CompositeDisposable()

    /**
     * Finger x when the share card was pressed; ACTION_UP compares against it to tell a tap from a
     * drag.
     */
    var downX = -1f
    /**
     * Finger x at the previous touch event; each ACTION_MOVE moves the card by the difference and
     * then updates this value.
     */
    var moveStartX = -1f
    /**
     * Resting x of the share card, recorded after its first layout; the card can only be dragged
     * to the right of it.
     */
    var minX = -1f

    /**
     * A release more than this many pixels to the right of minX dismisses the card. At a density
     * of 3 that is 30 px.
     */
    val dragThreshold = ViewUtils.dpToPx(10f)
    /**
     * Platform touch slop in pixels, read in onCreate; total finger travel below it on release
     * counts as a tap.
     */
    private var touchSlop = 0

    private lateinit var sharePresenter: SharePresenter

    /**
     * Passed to each VideoSafePreviewFrag the adapter creates.
     */
    private var showTip = false

    /**
     * Turns on the near-end preload request in onPageSelected.
     */
    private var startFromMakeClassify = false

    /**
     * Index of the page the user is on. The delete flows, postDeleteEvent and finish all read it.
     */
    private var curPosition = 0


    /**
     * Initialisation order matters here: the list must be resolved before the adapter is built,
     * the adapter before the pager, and the overlay views must be bound before any page change can
     * reach onPageSelected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance closes at once, because the adapter saves no fragment state and the
        // list it needs lives only in the in-memory map.
        if (savedInstanceState != null) {
            finish()
            return
        }
        setContentView(R.layout.video_preview_activity)
        // If no key is passed, videoList stays uninitialised and the check below rejects the
        // launch. If a key has no map entry, the result is an empty list and a pager with zero
        // pages.
        dataKey = intent.getStringExtra("dataKey")
        dataKey?.let {
            videoList = pendingVideoLists[it] ?: ArrayList()
        }
        if (!this::videoList.isInitialized || TextUtils.isEmpty(dataKey)) {
            showToastRes(R.string.error_wrong_params)
            finish()
            return
        }
        // Registered only after the parameter checks pass; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        initToolbar()
        showTip = intent.getBooleanExtra("showTip", false)
        startFromMakeClassify = intent.getBooleanExtra("startFromMakeClassify", false)
        curPosition = intent.getIntExtra("index", 0)
        viewPager = fview(R.id.view_pager)
        // The page count is tracked apart from the list, so onReceiveVideoPreviewActEvent must
        // grow both together.
        adapter = PreviewPagerAdapter(supportFragmentManager, videoList.size)
        viewPager.adapter = adapter
        // Set before the listener is attached, so the starting page does not run onPageSelected.
        viewPager.currentItem = curPosition
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Runs only on a real page change. It closes the share and like overlays, which belong
            // to the page being left, and then starts playback on the newly selected fragment if
            // that fragment has already been created.
            override fun onPageSelected(position: Int) {
                if (curPosition == position) {
                    return
                }
                curPosition = position
                if (shareGuideLayout.visibility == View.VISIBLE) {
                    ViewUtils.slideOutToRight(shareGuideLayout)
                }
                if (likeLayout.visibility == View.VISIBLE) {
                    ViewUtils.slideOutToRight(likeLayout)
                }
                // The lookup can miss, because fragments holds only pages the adapter currently
                // keeps alive.
                val fragment = adapter.fragments.get(position)
                if (fragment != null) {
                    // More than one of these checks can apply to the same fragment, so each is
                    // tested on its own.
                    if (fragment is PlayStateListener) {
                        (fragment as PlayStateListener).onSelected()
                    }

                    if (fragment is VideoSafePreviewFrag) {
                        fragment.playVideo()
                    }

                    if (fragment is VideoPreviewFrag) {
                        fragment.playWhenReady()
                    }
                }

                // 触发预加载

                if (startFromMakeClassify && position == videoList.size - 1 - 2) {
                    // Asks for more items when the user reaches the third page from the end. With
                    // 10 items that is index 7. Any reply arrives as a VideoList event and is
                    // handled by onReceiveVideoPreviewActEvent.
                    EventBus.getDefault().post(VideoResult(1, null))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Bound after the page listener is attached but still inside onCreate, so they are ready
        // before any swipe.
        likeLayout = fview(R.id.likeLayout)
        likeTv = fview(R.id.likeTv)
        unLikeTv = fview(R.id.unLikeTv)

        shareGuideLayout = fview(R.id.shareGuideLayout)
        shareGuideAvatarImg = fview(R.id.shareGuideAvatarImg)
        shareGuideFriendNameTv = fview(R.id.shareGuideFriendNameTv)

        chooseGuideLayout = fview(R.id.chooseGuide)
        chooseDescTv = fview(R.id.chooseDescTv)
        choosePhotoGuideBtn = fview(R.id.choosePhotoGuideBtn)
        chooseGuideCloseImg = fview(R.id.chooseGuideCloseImg)
        chooseGuideCloseImg.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                ViewUtils.slideOutToRight(chooseGuideLayout)
            }
        })
        // Read once here; the share card's touch handler uses the value to recognise a tap.
        val configuration = ViewConfiguration.get(this)
        touchSlop = configuration.scaledTouchSlop
        // Needs the header view from the layout set above, and it is called before the presenter
        // is created.
        setupStatusBar()
        sharePresenter = SharePresenter(this)
    }

    /**
     * The delete button always goes to showDeleteConfirm, which deletes a user video, whatever
     * kind the current page is.
     */
    override fun initToolbar() {
        backBtn = fview(R.id.iv_back)
        backBtn.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onBackPressed()
            }
        })
        deleteBtn = fview(R.id.iv_delete)
        deleteBtn.setOnClickListener(DeleteClickListener())
    }


    /**
     * The video id comes from the current fragment, not from videoList, and only two fragment
     * types are supported. Any other type returns without showing anything.
     */
    fun showReportMenu() {
        val fragment = adapter.currentFragment
        if (fragment !is VideoPreviewFrag && fragment !is GifDetailFragment) {
            return
        }
        var videoId: String? = null
        if (fragment is VideoPreviewFrag) {
            videoId = fragment.getVideo()?.videoId
        }
        if (fragment is GifDetailFragment) {
            videoId = fragment.gif?.videoId
        }
        // Reached when a supported fragment has no video or gif id; the user sees an error message
        // and no menu.
        if (TextUtils.isEmpty(videoId)) {
            openUrl("发生错误，请稍后再试E1")
            return
        }
        // The menu is built with a single report entry, and ReportMenuCallback matches the clicked
        // entry by its text.
        val list = ArrayList<String>()
        list.add("举报")
        reportDialog = ZaoBtmListDialog(this,
                list, ReportMenuCallback<Any>(videoId, this))
        reportDialog?.showSafely(supportFragmentManager, "showReportDialog")
    }

    /**
     * The id is captured when the dialog opens, so a later swipe does not change which video is
     * deleted.
     */
    fun showDeleteConfirm() {
        val videoId = videoList[curPosition].videoId
        val builder = AlertDialog.Builder(this)
                .setMessage(R.string.delete_video_confirm)
                .setPositiveButton(R.string.delete_confirm) { dialog, which ->

                    deleteLoadingDialog = LoadingDialog.showLoading(this@VideoPreviewAct, false)
                    // The loading dialog is dismissed on both outcomes. Only on success is the
                    // result shown, the deletion broadcast and posted, and the screen closed; on
                    // failure the user stays on the page.
                    ApiClient.createService(VideoApi::class.java)
                        .deleteUserVideos(videoId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(Consumer<ApiResult<String>> {
                            openUrl("删除成功")
                            // Broadcasts the deleted id under the action "video.delete";
                            // showRemoveConfirm does not send this broadcast.
                            BroadcastUtils.sendBroadcast(Intent("video.delete").putExtra("data", videoId))
                            postDeleteEvent()
                            dismissLoading()
                            finish()
                        }, Consumer<Throwable> { throwable ->
                            dismissLoading()
                            throwable.printStackTrace()
                        })
                }
                .setNegativeButton(R.string.cancel, DeleteVideoCancelListener)
        val dialog = builder.show()
        VdsAgent.showAlertDialogBuilder(builder, dialog)

    }

    /**
     * Follows the same flow as showDeleteConfirm but calls the album delete endpoint and sends no
     * broadcast.
     */
    fun showRemoveConfirm() {
        val videoId = videoList[curPosition].videoId
        val builder = AlertDialog.Builder(this)
                .setMessage(R.string.delete_video_confirm)
                .setPositiveButton(R.string.delete_confirm) { dialog, which ->

                    deleteLoadingDialog = LoadingDialog.showLoading(this@VideoPreviewAct, false)
                    ApiClient.createService(VideoApi::class.java)
                        .deleteAlbumVideos(videoId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(Consumer<ApiResult<String>> {
                            openUrl("删除成功")
                            postDeleteEvent()
                            dismissLoading()
                            finish()
                        }, Consumer<Throwable> { throwable ->
                            dismissLoading()
                            throwable.printStackTrace()
                        })
                }
                .setNegativeButton(R.string.cancel, DeleteCancelListener)
        val dialog = builder.show()
        VdsAgent.showAlertDialogBuilder(builder, dialog)

    }

    /**
     * Unlike the two flows above, this one checks isSuccess and finishes even when the server
     * reports a failure. A network error keeps the screen open.
     */
    fun showDeleteWithJson() {
        val video = videoList[curPosition]
        val builder = AlertDialog.Builder(this)
                .setMessage(R.string.delete_video_confirm)
                .setPositiveButton(R.string.delete_confirm) { dialog, which ->

                    deleteLoadingDialog = LoadingDialog.showLoading(this@VideoPreviewAct, false)
                    // The body maps the gif's packageId to an array of video ids. Package "p1"
                    // with video "v9" becomes {"p1":["v9"]}.
                    val data = JsonObject()
                    val array = JsonArray()
                    array.add(video.preGif.videoId)
                    data.add(video.preGif.packageId, array)

                    ApiClient.createService(VideoApi::class.java)
                        .deleteGifs(data)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(Consumer<ApiResult<JsonElement>> {
                            dismissLoading()
                            if (it.isSuccess()) {
                                BroadcastUtils.sendBroadcast(Intent("gif.delete").putExtra("data", video.preGif.videoId))
                                postDeleteEvent()
                            } else {
                                openUrl("请求失败")
                            }
                            finish()
                        }, Consumer<Throwable> { throwable ->
                            throwable.printStackTrace()
                            dismissLoading()
                            openUrl("请求失败")
                        })
                }
                .setNegativeButton(R.string.cancel, JsonDeleteCancelListener)
        val dialog = builder.show()
        VdsAgent.showAlertDialogBuilder(builder, dialog)

    }

    /**
     * Posts code 3 with the current index and item, so listeners can drop that entry from their
     * own lists.
     */
    private fun postDeleteEvent() {
        EventBus.getDefault().post(VideoResult(3, curPosition, videoList[curPosition]))
    }


    /**
     * Lets content draw under a transparent status bar and then pushes the header down by the
     * status bar height so that it stays below the bar.
     */
    private fun setupStatusBar() {
        // 设置沉浸式
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // This flag must be set for the statusBarColor assignment below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.statusBarColor = Color.TRANSPARENT
        setStatusBarDark(true)

        // The margin equals the status bar height, so the header's top edge sits exactly where the
        // bar ends.
        headerLayout = findViewById(R.id.header)
        val layoutParams = headerLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this)
        headerLayout.layoutParams = layoutParams
    }

    /**
     * With dark = true, the platform light-status-bar flag is cleared on API 23 and above, which
     * gives light icons. The vendor path is then called with the inverted value, which clears its
     * dark-mode flag as well.
     */
    private fun setStatusBarDark(dark: Boolean) {

        // Android6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The bit change keeps every other system UI flag that setupStatusBar set.
            val decorView = window.decorView
            if (decorView != null) {
                var vis = decorView.systemUiVisibility
                if (dark) {
                    vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                decorView.systemUiVisibility = vis
            }
        }
        applyStatusBarMode(dark)
    }

    /**
     * Passes !dark on, so the vendor flag follows the same icon colour as the platform flag set by
     * setStatusBarDark.
     */
    private fun applyStatusBarMode(dark: Boolean) {
        val isMiui = setMiuiStatusBarDark(this, !dark)
        if (isMiui) {
            return
        }
    }

    // MIUI only: sets the dark status bar flag through its hidden window API
    private fun setMiuiStatusBarDark(activity: Activity, dark: Boolean): Boolean {
        // Returns false whenever the vendor class, field or method cannot be found by reflection,
        // or the call fails; the exception is only logged.
        var result = false
        val window = activity.window
        val clazz = window.javaClass
        try {
            var darkModeFlag = 0
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // setExtraFlags takes a value and a mask, both using the same bit: the value is the
            // flag to set it or 0 to clear it.
            extraFlagField.invoke(window, if (dark) darkModeFlag else 0, darkModeFlag)
            result = true
        } catch (e: Exception) {
            MDLog.printErrStackTrace("ZAO", e)
        }
        return result
    }

    /**
     * When a current fragment exists, it alone receives the result and the activity's own handling
     * is skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (adapter.currentFragment != null) {
            adapter.currentFragment!!.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    private fun dismissLoading() {
        deleteLoadingDialog?.dismiss()
    }

    /**
     * Set by the delete dialogs when the user confirms; dismissLoading closes it after the request
     * ends.
     */
    private var deleteLoadingDialog: Dialog? = null

    /**
     * A page whose video has an unverified face may not be shared; the share guide is closed
     * while that page is shown.
     */
    fun disableShare(position: Int) {
        // The guide is closed only when the request is for the visible page; other positions are
        // ignored.
        if (position == curPosition && shareGuideLayout.visibility == View.VISIBLE) {
            ViewUtils.slideOutToRight(shareGuideLayout)
        }
    }

    fun enableShare(position: Int) {
    }

    fun onPreviewStart() {

    }

    fun onPreviewStop() {

    }

    override fun getShareGif(): Gif? {
        return null
    }

    override fun getShareVideo(): Video? {
        return null
    }

    /**
     * Each call cancels the pending idle task, marks the activity active, and schedules markIdle
     * after 7 × 60 × 1000 = 420,000 ms, which is seven minutes. The task is tagged with this
     * instance's hash code so it can be cancelled.
     */
    fun startIdleTimer() {
        MainThreadExecutor.cancel("" + hashCode())
        val activityTracker = ActivityTracker.getInstance()
        activityTracker.markActive(this)
        MainThreadExecutor.postDelayed("" + hashCode(), Runnable { ActivityTracker.getInstance().markIdle(this@VideoPreviewAct) }, 7 * 60 * 1000L)
    }

    /**
     * Each resume restarts the idle window.
     */
    override fun onResume() {
        super.onResume()
        startIdleTimer()
        ScreenshotMonitor.register()
    }

    /**
     * Screenshot monitoring is registered only while the activity is resumed.
     */
    override fun onPause() {
        super.onPause()
        ScreenshotMonitor.unregister()
    }

    /**
     * This also runs for instances that finished early in onCreate, so every step here must
     * tolerate an uninitialised list.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removes the map entry so the list is released when the activity goes.
        pendingVideoLists.remove(dataKey)
        EventBus.getDefault().unregister(this)
        // Video ids are submitted only when the preview holds exactly one item and that item's
        // type is 17.
        if (this::videoList.isInitialized && videoList.size == 1) {
            val data = videoList[0]
            if (data.videoPreType == 17) {
                VideoIdSubmitter.submitVideoIds(listOf(videoList[0]))
            }
        }

        MainThreadExecutor.cancel("" + hashCode())
        disposables7.dispose()
        // Set back to false here regardless of who set it to true through setIPreviewVisible.
        sPreviewVisible = false
    }

    /**
     * Appends pages sent over EventBus. pageCount is raised first, then the list grows, then the
     * pager is notified. With 10 pages and 5 new items the count becomes 15, and createFragment
     * can index items 10 to 14.
     */
    @Subscribe
    fun onReceiveVideoPreviewActEvent(info: VideoList?) {
        if (info == null || info.videoList.isEmpty()) {
            return
        }
        adapter.pageCount = adapter.pageCount + info.videoList.size
        videoList.addAll(info.videoList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Swaps the media fields of the first item whose videoId matches replacedVideoId, changing the
     * Video object in place. The item then carries the new id, so a second event for the old id
     * finds nothing.
     */
    @Subscribe
    fun onReplaceWithHdVideoEvent(videoInfo: ReplaceVideoInfo?) {
        if (videoInfo == null) {
            return
        }
        var index = -1
        for (i in videoList.indices) {
            if (videoList[i].videoId == videoInfo.replacedVideoId) {
                index = i
                break
            }
        }
        if (index < 0 || index >= videoList.size) {
            return
        }
        // The adapter is not notified here, so only code that reads this Video afterwards sees the
        // new fields.
        val mediaInfo = videoInfo.mediaInfo
        val data = videoList[index]
        data.videoId = mediaInfo.videoId
        data.fast_h264 = mediaInfo.fast_h264
        data.fast_h264A = mediaInfo.fast_h264A
        data.fast_h265 = mediaInfo.fast_h265
        data.url = mediaInfo.url
        data.cover = mediaInfo.cover
    }

    /**
     * Does nothing when videoId is empty or info is null. Like submits feedback 1, dislike submits
     * 2, and both mark the feature's guide as shown.
     */
    fun bindLikeButtons(videoId: String?, info: FaceInfo?, feature: MakeVideoFeature) {
        if (StringUtils2.isEmpty(videoId)) {
            return
        }
        if (info != null) {
            ViewUtils.slideInFromRight(likeLayout)
            likeTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MakeVideoFeatureRepository().markGuideShown(feature)
                    // Like hides the layout at once, before the slide-out; dislike only slides it
                    // out.
                    likeLayout.visibility = View.GONE
                    submitFeedback(videoId!!, true)
                    ViewUtils.slideOutToRight(likeLayout)
                }
            })
            unLikeTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MakeVideoFeatureRepository().markGuideShown(feature)
                    submitFeedback(videoId!!, false)
                    ViewUtils.slideOutToRight(likeLayout)
                }
            })
        }
    }

    /**
     * The card slides in and shows the avatar before the user lookup. If the face's user has no
     * stored name, the method returns there, leaving the card visible with no click or drag
     * handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindShareGuide(videoId: String?, info: FaceInfo?, feature: MakeVideoFeature) {
        // All three values are required because shareToFriend uses both ids with the non-null
        // assertion.
        if (info == null || StringUtils2.isEmpty(info.userid) || StringUtils2.isEmpty(videoId)) {
            return
        }
        ViewUtils.slideInFromRight(shareGuideLayout)
        if (!StringUtils2.isEmpty(info.featureUrl)) {
            ImageLoader.display(info.featureUrl, shareGuideAvatarImg)
        }
        val user = SessionRepository().findUser(info.userid!!)
        if (user == null || StringUtils2.isEmpty(user.name)) {
            return
        }
        shareGuideFriendNameTv.text = user.name
        shareGuideFriendNameTv.visibility = View.VISIBLE

        // A tap on the avatar shares directly; taps elsewhere on the card go through the touch
        // handler below.
        shareGuideAvatarImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                shareToFriend(feature, info, videoId)
            }
        })

        // The listener removes itself on the first layout pass, so minX is the card's resting x
        // and is recorded only once.
        shareGuideLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                shareGuideLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)
                minX = shareGuideLayout.x

            }
        })

        // Every event is consumed (true). The card follows the finger only to the right of minX,
        // so it can never go left of its resting place.
        shareGuideLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                downX = event.rawX
                moveStartX = event.rawX
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // Moves by the change since the last event, not since the press, so the card
                // tracks the finger even if some moves were refused.
                val moveX = event.rawX - moveStartX
                val targetX = shareGuideLayout.x + moveX
                if (targetX > minX) {
                    shareGuideLayout.x += moveX
                    shareGuideLayout.invalidate()
                }
                moveStartX = event.rawX
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Example with minX 500 and a 30 px threshold: releasing at x 540 dismisses the
                // card, while releasing at 520 snaps it back to 500.
                if (shareGuideLayout.x > minX + dragThreshold) {
                    ViewUtils.slideOutToRight(shareGuideLayout)
                } else {
                    shareGuideLayout.x = minX
                    shareGuideLayout.invalidate()
                    // A snap-back counts as a tap only if the finger's total travel since the
                    // press stays below touchSlop.
                    val xDiff = Math.abs(event.rawX - downX)
                    if (xDiff < touchSlop) {
                        shareToFriend(feature, info, videoId)
                    }
                }
            }
            true
        }
    }

    /**
     * Marks the guide as shown and hides the card before the request, so the card stays gone even
     * if sharing fails. Only success shows a message.
     */
    private fun shareToFriend(feature: MakeVideoFeature, info: FaceInfo, videoId: String?) {
        MakeVideoFeatureRepository().markGuideShown(feature)
        shareGuideLayout.visibility = View.GONE
        ApiClient.subscribe(
            ApiClient.createService(ShareApi2::class.java)
                .shareToUser(info.userid!!, videoId!!),
            object : BaseSubscriber<ApiResult<Any>>(this, true) {
                override fun onSuccess(entity: ApiResult<Any>?) {
                    openUrl("分享成功")
                }
            })
    }

    /**
     * The server receives 1 for like and 2 for dislike.
     */
    private fun submitFeedback(videoId: String, like: Boolean) {
        ApiClient.subscribe(
            ApiClient.createService(VideoApiService::class.java)
                .submitFeedback(videoId, if (like) 1 else 2),
            FeedbackCallback(this, null)

        )
    }

    /**
     * Holds the activity so that, on success, it can fill and show the choose-photo guide.
     */
    private class FeedbackCallback(private val act: VideoPreviewAct, callback: MvpCallback?) : BaseSubscriber<ApiResult<FeedbackModel>>(callback) {

        override fun onSuccess(entity: ApiResult<FeedbackModel>?) {
            if (entity == null) {
                MDLog.i("VideoPreviewAct", "entity is null")
                return
            }
            val feedModel = entity.data
            if (feedModel == null) {
                MDLog.i("VideoPreviewAct", "feedModel is null")
                return
            }
            // The guide appears only when the title, button text and URL are all non-empty.
            if (TextUtils.isEmpty(feedModel.unsatisfiedAction)
                || TextUtils.isEmpty(feedModel.unsatisfiedTitle)
                || TextUtils.isEmpty(feedModel.unsatisfiedActionUrl)) {
                MDLog.i("VideoPreviewAct", "feedModel empty null")
                return
            }
            act.chooseDescTv.text = feedModel.unsatisfiedTitle
            act.choosePhotoGuideBtn.text = feedModel.unsatisfiedAction
            ViewUtils.slideInFromRight(act.chooseGuideLayout)
            act.choosePhotoGuideBtn.setOnClickListener(UnsatisfiedClickListener(feedModel, this, entity))
        }

        /**
         * Closes the guide and opens the feedback's action URL in a web page with a toolbar.
         */
        private class UnsatisfiedClickListener(private val model: FeedbackModel, private val feedback: FeedbackCallback, private val result: ApiResult<FeedbackModel>) : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                ViewUtils.slideOutToRight(feedback.act.chooseGuideLayout)
                val context = feedback.act
                WebActivity.openWithToolbar(context, model.unsatisfiedActionUrl, false)
            }
        }
    }

    private object DeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private object JsonDeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private object DeleteVideoCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }


    /**
     * pageCount is mutable and tracked apart from videoList; onReceiveVideoPreviewActEvent keeps the
     * two in step.
     */
    inner class PreviewPagerAdapter(fm: FragmentManager, var pageCount: Int) : FragmentStatePagerAdapter(fm) {
        /**
         * Updated from setPrimaryItem; it stays null until the pager sets its first primary item,
         * and non-BaseFragment objects never replace it.
         */
        var currentFragment: BaseFragment? = null
            private set

        /**
         * Pages the adapter has created and not yet destroyed, keyed by position. createFragment
         * fills it and destroyItem empties it.
         */
        val fragments: SparseArray<BaseFragment> = SparseArray()

        /**
         * Runs on every primary-item update, so currentFragment follows the visible page.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            if (currentFragment != `object` && `object` is BaseFragment) {
                currentFragment = `object`
            }
            super.setPrimaryItem(container, position, `object`)
        }


        /**
         * Returning null keeps no fragment state, which matches onCreate finishing any recreated
         * instance.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        /**
         * The default is VideoPreviewFrag. Types 17, 18 and 19 choose a fragment by isSafePre, and
         * every other type keeps the default. Type 19 takes its ids from preGif rather than from
         * the item.
         */
        private fun createFragment(position: Int): BaseFragment {
            val video = videoList[position]
            var fragment: BaseFragment = VideoPreviewFrag.newInstance(position, video) as BaseFragment
            // For type 17 with isSafePre set, the page is built from videoId and clipId only,
            // together with showTip.
            when (video.videoPreType) {
                17 -> if (video.isSafePre) {
                    fragment = VideoSafePreviewFrag.newInstance(
                        position, video.videoId, video.clipId, showTip
                    ) as BaseFragment
                } else {
                    fragment = VideoPreviewFrag.newInstance(position, video) as BaseFragment
                }
                18 -> if (video.isSafePre) {
                    fragment = SafeMakeAlbumResultFragment.newInstance(
                        position, video.videoId, video.picid, video.clipId, video.preUrl)
                } else {
                    fragment = MakeAlbumResultFragment.newInstance(
                        position, video.videoId, video.picid, video.clipId, video.preUrl, sharePresenter
                    ) as BaseFragment
                }
                19 -> if (video.isSafePre) {
                    fragment = VideoSafePreviewFrag.newInstance(
                        position, video.preGif.videoId, video.preGif.clipId, showTip
                    ) as BaseFragment
                } else {
                    fragment = GifDetailFragment.newInstance(position, video.preGif) as BaseFragment
                }
                else -> {
                }
            }
            // Registering the page here is what lets onPageSelected find it and start playback.
            fragments.put(position, fragment)
            return fragment
        }


        /**
         * Removing the entry keeps fragments from holding pages the pager has let go.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragments.remove(position)
        }

        /**
         * Must not exceed videoList.size, because createFragment indexes the list by position.
         */
        override fun getCount(): Int {
            return this.pageCount
        }

        override fun getItem(position: Int): Fragment {
            return createFragment(position)
        }
    }

    /**
     * ClickListener's own click handling runs before showDeleteConfirm.
     */
    private inner class DeleteClickListener : ClickListener() {

        override fun onViewClick(v: View) {
            showDeleteConfirm()
        }
    }

    /**
     * Matches the clicked entry by its text. The report entry dismisses the menu, loads the report
     * reasons for "video" and opens BottomReportDialog with them. A null or empty list of reasons
     * shows nothing.
     */
    private class ReportMenuCallback<T> constructor(private val videoId: String?, private val act: VideoPreviewAct) : BaseListAdapter.ItemClickListener<Any> {

        override fun onItemClick(item: Any) {
            val itemStr = item.toString()

            if (act.getString(R.string.delete) == itemStr) {
                act.reportDialog?.dismissAllowingStateLoss()
                act.showDeleteConfirm()
            } else if ("举报" == itemStr) {
                // The menu is dismissed before the request starts, so it is gone even if the
                // request fails.
                act.reportDialog?.dismissAllowingStateLoss()
                ApiClient.subscribe(
                    ApiClient.createService(TaskApi::class.java).getReportConfig("video"),
                        object : BaseSubscriber<ApiResult<ArrayList<ReportModel>>>(act, true) {
                            override fun onSuccess(entity: ApiResult<ArrayList<ReportModel>>?) {
                                val reportItems = entity?.data
                                if (reportItems == null || reportItems.size <= 0) {
                                    return
                                }
                                BottomReportDialog.newInstance(videoId, reportItems, 1).showSafely(act.supportFragmentManager, "bottomReportDialog")

                            }
                        })

            }
        }

    }

    override fun showShareDialog(shareWayType: String, shareResTag: String?, shareId: String?) {
    }

    companion object {

        /**
         * Read through isPreviewVisible. Only setIPreviewVisible sets it and onDestroy clears it.
         */
        private var sPreviewVisible = false

        /**
         * Hands each list from launch to onCreate under a random key, so several preview screens
         * can be open at once without clashing.
         */
        private val pendingVideoLists = mutableMapOf<String, ArrayList<Video>>()


        val isPreviewVisible: Boolean
            get() {
                return VideoPreviewAct.sPreviewVisible
            }

        fun setIPreviewVisible(sPreviewVisible: Boolean) {

            this.sPreviewVisible = sPreviewVisible
        }

        /**
         * An empty list launches nothing. Otherwise the list is stored under a new UUID and only
         * the key, index and flags go into the intent.
         */
        fun launch(context: Context, videoList: ArrayList<Video>,
                   index: Int, startFromMakeClassify: Boolean, showTip: Boolean) {
            if (videoList.isEmpty()) {
                return
            }
            val intent = Intent(context, VideoPreviewAct::class.java)
            // A fresh random key for each launch, so a list handed to an earlier screen is never
            // overwritten.
            val dataKey = UUID.randomUUID().toString()
            pendingVideoLists.put(dataKey, videoList)
            HDBeautyPreviewFragment.clearAll()

            intent.putExtra("dataKey", dataKey)
            intent.putExtra("index", index)
            intent.putExtra("showTip", showTip)
            intent.putExtra("startFromMakeClassify", startFromMakeClassify)
            context.startActivity(intent)
        }

        fun launchAt(context: Context, videoList: ArrayList<Video>, index: Int) {
            launch(context, videoList, index, false, false)
        }


        /**
         * Builds a single type-17 item; with isSafePre set, the page is a VideoSafePreviewFrag.
         */
        fun launchVideo(context: Context, videoId: String, clipId: String, isSafePre: Boolean) {
            val videoList = ArrayList<Video>()
            val video = Video()
            video.videoPreType = 17
            video.videoId = videoId
            video.clipId = clipId
            video.isSafePre = isSafePre
            videoList.add(video)
            launchAt(context, videoList, 0)
        }

        /**
         * Sets no videoPreType, so createFragment uses whatever type a new Video carries by
         * default.
         */
        fun launchSafeVideo(context: Context, videoId: String, clipId: String) {
            val videoList = ArrayList<Video>()
            val video = Video()
            video.videoId = videoId
            video.clipId = clipId
            video.isSafePre = true
            videoList.add(video)
            launchAt(context, videoList, 0)
        }

        /**
         * Builds one type-18 item with picid and the result URL for MakeAlbumResultFragment.
         */
        fun launchAlbumPreview(context: Context, videoId: String, clipId: String, picid: String, resultUrl: String) {
            val videoList = ArrayList<Video>()
            val video = Video()
            video.videoPreType = 18
            video.videoId = videoId
            video.clipId = clipId
            video.preUrl = resultUrl
            video.isSafePre = false
            video.picid = picid
            videoList.add(video)
            launchAt(context, videoList, 0)
        }

        fun launchSafeAlbumPreview(context: Context, videoId: String, clipId: String, resultUrl: String) {
            val videoList = ArrayList<Video>()
            val video = Video()
            video.videoPreType = 18
            video.videoId = videoId
            video.clipId = clipId
            video.preUrl = resultUrl
            video.preCover = resultUrl
            video.isSafePre = true
            videoList.add(video)
            launchAt(context, videoList, 0)
        }


        /**
         * Type 19 without isSafePre gives a GifDetailFragment for the gif.
         */
        fun launchGif(context: Context, gif: Gif) {
            val videoList = ArrayList<Video>()
            val video = Video()
            video.videoPreType = 19
            video.preGif = gif
            video.videoId = gif.videoId
            video.isSafePre = false
            videoList.add(video)
            launchAt(context, videoList, 0)
        }

        fun launchSafeGif(context: Context, gif: Gif) {
            val videoList = ArrayList<Video>()
            val video = Video()
            video.videoPreType = 19
            video.preGif = gif
            video.videoId = gif.videoId
            video.clipId = gif.clipId
            video.isSafePre = true
            videoList.add(video)
            launchAt(context, videoList, 0)
        }
    }

    /**
     * Sets FLAG_SECURE only for the current page, and only if the stored setting has not been
     * turned off; it defaults to true when unset.
     */
    fun secureWindowForPage(position: Int) {
        if (!KvStorage.getAppBoolean("system_block_screenshot", true)) {
            return
        }
        if (position != viewPager.currentItem) {
            return
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Clears the flag for the current page regardless of the setting, so turning the setting off
     * never leaves a page locked.
     */
    fun unsecureWindowForPage(position: Int) {
        if (position != viewPager.currentItem) {
            return
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun getHostActivity(): Activity? {
        return null
    }

    /**
     * While the current fragment reports isLoadOnCreate, back presses are ignored.
     */
    override fun onBackPressed() {
        adapter.currentFragment?.let {
            if (it.isLoadOnCreate) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Every close posts code 2 with the current index. That includes the early exits in onCreate,
     * where the index is still 0, and the finish after a delete.
     */
    override fun finish() {
        super.finish()
        EventBus.getDefault().post(VideoResult(2, curPosition))
    }
}

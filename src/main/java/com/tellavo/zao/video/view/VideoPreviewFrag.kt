/*
 * Shows one video inside the preview activity, identified by the position passed in its arguments.
 * onCreate asks VideoPreviewPresenter to fetch fresh details, and onMediaUpdated(Video) then binds
 * the cover, faces, title, share state and the more button. Playback needs a laid-out video
 * container and starts when the page is user-visible, though the fetch callbacks also require it
 * to be resumed; pausing saves the position, which the state listener restores. The share and save
 * buttons request a ShareModel from ShareApi2 and route it to a verify, stranger, friend or actor
 * dialog, or to a download. A child HDBeautyPreviewFragment can swap the playing source through
 * onMediaUpdated(BriefMediaInfo), and a once-per-page guide looks up a stored feature so the
 * activity can bind like or share-guide buttons.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.database.repository.MakeVideoFeatureRepository
import com.tellavo.zao.hdmake.bean.BriefMediaInfo
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.FaceInfo
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.MakeVideoFeature
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.BaseView
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.widget.AdaptiveLayout
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.ShareHelper
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.dialog.PreVideoShareActorDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareStrangerDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.CollectionUtils
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.contract.ReplaceContract
import com.tellavo.zao.video.media.FloatTvHelper
import com.tellavo.zao.video.presenter.VideoPreviewPresenter
import com.tellavo.zao.video.widget.PreviewVideoController
import com.tellavo.zao.video.widget.PreviewVideoView
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import com.mm.player.PlayerManager
import com.mm.player.VideoPlayer
import com.mm.util.StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The fragment is the view for the share presenter, the host and callback of the HD beauty child
 * fragment, and its own play-state listener. Every field below is read and written on the main
 * thread; the one background step is the repository query in showGuide.
 */
class VideoPreviewFrag : BaseVideoPreFragment(), ShareDialogContract.ShareDialogView,
    ReplaceContract.ReplacePresenter, HDBeautyPreviewFragment.Callback2,
    HDBeautyHost, PlayStateListener {
    /**
     * Runs the floating hint over shareDisableTv. It starts whenever hasUnverifiedFace is true and
     * the page resumes or becomes visible, and stops in onStop, when the page is hidden, and in
     * resetShareState.
     */
    private val guideHelper = FloatTvHelper()
    /**
     * Holds the guide lookup subscription so that onDestroy can dispose it and no result reaches a
     * destroyed fragment.
     */
    private val disposables8 = CompositeDisposable()
    /**
     * Read from key_pos and passed to the activity's enableShare/disableShare, so the activity
     * knows which page changed; it stays -1 only if no arguments were given.
     */
    private var position = -1
    /**
     * Replaced wholesale by onMediaUpdated(Video), which keeps the previous videoId; other classes
     * can read it but not set it.
     */
    var currentVideo: Video? = null
        private set
    private lateinit var presenter: VideoPreviewPresenter
    private lateinit var featureVerifyService: VerifyController
    /**
     * Start conditions differ by caller: onResume checks only userVisible, while both
     * onMediaUpdated overloads and onEnabledChanged require userVisible and resumed together.
     */
    private var userVisible = false
    private var resumed = false
    /**
     * Guards startPlayback against starting the same url twice; only pausePlayback clears it.
     */
    private var playStarted = false
    /**
     * videoId and playUrl can drift from currentVideo: onMediaUpdated(BriefMediaInfo) changes only
     * these two, and retryLoad fetches by this videoId.
     */
    private var videoId: String? = null
    private var playUrl: String? = null
    /**
     * Set by the last tapped button. It picks "save" or "share" in requestShareModel and the final
     * download branch in onShareModelLoaded.
     */
    private var saveMode = false
    /**
     * Set once by the first post in initVideoViews, after the container has been laid out;
     * playWhenReady and showCover repost themselves until then.
     */
    private var surfaceReady = false
    /**
     * Set only by updateShareState and cleared only by resetShareState, after a verification
     * passes.
     */
    private var hasUnverifiedFace = false
    /**
     * Once true, the guide lookup never runs again for this fragment instance, even if the first
     * check found no usable face.
     */
    private var hasCheckGuide = false
    /**
     * -1 means there is no position to restore; pausePlayback stores one, and the listener for
     * state 5 consumes it.
     */
    private var playPosition = -1L
    private val sharePresenter = SharePresenter(this)
    private lateinit var hdBeauty: HDBeautyBadge
    private lateinit var shareVerifyDialog: ShareVerifyDialog
    /**
     * After a passed verification, the verify dialog closes, the share model is requested again
     * with the current saveMode, and the unverified hint is cleared. onVerifyPass relies on
     * onShareModelLoaded having created shareVerifyDialog first. onVerifyFail leaves the dialog
     * open.
     */
    private val verifyCallback: VerifyController.VerifyCallback = object : VerifyController.VerifyCallback {
        override fun onVerifyPass() {
            shareVerifyDialog.dismiss()
            requestShareModel()
            resetShareState()
        }

        override fun onVerifyFail() {
        }
    }

    /***********************初始化数据**************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments
        // newInstance always supplies both keys; the !! calls depend on key_data being present.
        // The fetch answers later through onMediaUpdated(Video).
        if (arguments != null) {
            position = arguments.getInt("key_pos")
            currentVideo = arguments.getParcelable("key_data")
            // The presenter is created only in this branch, and retryLoad uses it.
            presenter = VideoPreviewPresenter(this, lifecycle)
            playUrl = currentVideo!!.playUrl
            videoId = currentVideo!!.videoId
            presenter.fetchVideo(videoId!!, true)
            MDLog.i("VideoPreviewActy", "VideoPreviewFrag initZData, videoId:" + currentVideo!!.videoId)
        } else {
            // Without arguments the fragment shows an error message and keeps the default field
            // values.
            openUrl("视频信息错误请稍后再试E1")
        }
        // Built on every path so that onActivityResult can always forward results to it.
        featureVerifyService = VerifyController(this, verifyCallback)
        // Lets the share presenter follow this fragment's lifecycle.
        lifecycle.addObserver(sharePresenter)
        // The child HD beauty fragment starts from the sources of the argument video; its later
        // choices come back through onMediaUpdated(BriefMediaInfo).
        currentVideo?.let {
            val info = BriefMediaInfo(
                it.fast_h264,
                it.fast_h264A,
                it.fast_h265,
                // Opened by id alone (my videos, chat), the video has no url until fetchVideo answers.
                it.url ?: "",
                it.cover,
                it.videoId
            )
            HDBeautyPreviewFragment.show(childFragmentManager, info)
        }
    }

    private lateinit var hdRoot: ViewGroup
    private lateinit var faceLayout: AdaptiveLayout
    private lateinit var replaceLayout: View
    private lateinit var tittleLayout: View
    private lateinit var makeContent: View
    private lateinit var tvShare: TextView
    private lateinit var tvSave: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private lateinit var closeTv: TextView
    private lateinit var moreImg: ImageView

    private lateinit var shareDisableTv: TextView
    private lateinit var remakeTv: TextView
    private lateinit var errorMsgTv: TextView
    override fun initViews(contentView: View) {
        // The HD root is handed to the child fragment through getContainer, and the badge binds to
        // this fragment as host.
        hdRoot = contentView.findViewById(R.id.rlHD)
        hdBeauty = HDBeautyBadge(this)
        // Must run before bindVideo below, because bindVideo dereferences videoView without a null
        // check.
        initVideoViews()
        faceLayout = fview(R.id.video_preview_face_layout)
        replaceLayout = fview(R.id.replace_layout)
        tittleLayout = fview(R.id.tittle_content)
        makeContent = fview(R.id.make_content)
        shareDisableTv = fview(R.id.shareDisableTv)
        remakeTv = fview(R.id.video_preview_fab_edit)
        // Remake opens MakeVideoActivityV2 in "remake" mode, but only when the fragment is
        // attached and the video has a non-empty clipId; otherwise the tap does nothing.
        remakeTv.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if (activity != null && currentVideo != null) {
                    if (!TextUtils.isEmpty(currentVideo!!.clipId)) {
                        MakeVideoActivityV2.start(
                            activity!!,
                            currentVideo!!.clipId,
                            "remake",
                            null
                        )
                    }
                }
            }
        })
        errorMsgTv = fview(R.id.errorMsgTv)

        // Share and save go through the same request; only the saveMode flag set just before
        // differs.
        tvShare = fview(R.id.tv_share)
        tvShare.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                saveMode = false
                requestShareModel()
            }
        })
        tvSave = fview(R.id.tv_save)
        tvSave.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                saveMode = true
                requestShareModel()
            }
        })

        tvTitle = fview(R.id.tv_title)
        tvTime = fview(R.id.tv_time_desc)
        closeTv = fview(R.id.closeTv)
        // Closing this page finishes the whole host activity.
        closeTv.setOnClickListener(View.OnClickListener {
            activity?.finish()
        })
        // Binds the argument video at once, so its cover shows before the fetched details arrive.
        bindVideo(currentVideo!!)
    }

    /**
     * Does nothing if the views are not built yet. Otherwise it reposts itself on the container's
     * queue until surfaceReady is set. For example, when it is called right after initViews, the
     * layout Runnable posted earlier runs first, so the reposted call finds surfaceReady true and
     * starts playback.
     */
    fun playWhenReady() {
        if (!::videoContainer.isInitialized) {
            return
        }
        if (!surfaceReady) {
            videoContainer.post { playWhenReady() }
            return
        }
        startPlayback(playUrl)
    }

    private fun bindVideo(video: Video) {
        currentVideo = video
        // The size is applied even when the container check below returns early.
        videoView!!.setVideoSize(video.getWidth(), video.getHeight())
        if (!::videoContainer.isInitialized) {
            return
        }
        showCover(video.cover)
        // When the activity's static isPreviewVisible flag is set, the remake button is hidden for
        // this page.
        if (activity is VideoPreviewAct && VideoPreviewAct.isPreviewVisible) {
            remakeTv.visibility = View.GONE
        }
    }

    private lateinit var tvVideoTime: TextView
    private var videoView: PreviewVideoView? = null
    private lateinit var videoContainer: FrameLayout
    /**
     * Repeated calls return at once because videoView is already set.
     */
    private fun initVideoViews() {
        if (videoView != null) {
            return
        }
        tvVideoTime = fview(R.id.tv_video_time_hint)
        videoView = fview(R.id.zao_video_view)
        videoContainer = fview(R.id.videoContainer)
        // Runs after the first layout pass. The drawable area is the container size minus its
        // padding; a 1080×1920 container with 24 px left and right padding gives 1032×1920.
        videoContainer.post(Runnable {
            val videoW = videoContainer.width - videoContainer.paddingLeft - videoContainer.paddingRight
            val videoH: Int = videoContainer.height - videoContainer.paddingTop - videoContainer.paddingBottom
            surfaceReady = true
            videoView?.setVideoSize2(videoW, videoH)
        })
        val context = context
        // The controller, which drives the time hint text, is attached only when a Context is
        // available.
        if (context != null) {
            val control = PreviewVideoController(context)
            videoView?.setController(control)
            control.bindVideoTime(tvVideoTime)
        }
        // Taps are ignored until the player is prepared; after that, the isPlaying check chooses
        // between onStart and onPause3.
        videoView!!.setOnClickListener(View.OnClickListener {
            if (!videoView!!.isPrepared()) {
                return@OnClickListener
            }
            if (videoView!!.isPlaying()) {
                videoView!!.onStart()
            } else {
                videoView!!.onPause3()
            }
        })
        videoView!!.setOnStateChangedListener(VideoPlayer.OnStateChangedListener { playerState ->
            when (playerState) {
                3 -> {
                }
                // Restores the position saved by pausePlayback, but only when the page is resumed,
                // and then clears it so it is applied once.
                5 -> {
                    // restore the position saved on pause
                    if (playPosition > 0 && resumed) {
                        videoView!!.onProgress(playPosition)
                        playPosition = -1L
                    }
                }
            }
        })
        videoView!!.addVideoListener(object : ZaoVideoViewV2.VideoViewListener() {
            override fun onBuffering() {

            }

            // When playback starts, the activity is told and the replace, make and title overlays
            // are hidden; onPlayEnd reverses each step. Both casts assume the host is
            // VideoPreviewAct or absent.
            override fun onPlayStart() {
                val videoPreviewAct: VideoPreviewAct? = activity as VideoPreviewAct?
                videoPreviewAct?.onPreviewStart()
                hideReplaceLayout()
                makeContent.visibility = View.GONE
                tittleLayout.visibility = View.GONE
            }

            override fun onReset() {

            }

            override fun onPlayEnd() {
                val videoPreviewAct: VideoPreviewAct? = activity as VideoPreviewAct?
                videoPreviewAct?.onPreviewStop()
                showReplaceLayout()
                makeContent.visibility = View.VISIBLE
                tittleLayout.visibility = View.VISIBLE
            }

            // showGuide returns at once after its first run, so calling it on every completion
            // adds nothing after the first time.
            override fun onCompleted() {
                if (!hasCheckGuide) {
                    MDLog.i("VideoPreviewFrag", "onPlayEnd showGuide")
                }
                showGuide()
            }

            // Videos longer than 10 s trigger the guide once playback passes 10 s; shorter ones
            // trigger at 80 %. A 30 s video triggers at 10 000 ms rather than at 24 s, and an 8 s
            // video triggers at about 6.4 s.
            override fun onProgressChanged(percent: Int) {
                val video = videoView
                if (video != null) {
                    if (video.getDuration() > 10 * 1000L && !hasCheckGuide) {
                        if (video.getCurrentPlayPosition() >= 10 * 1000L) {
                            MDLog.i("VideoPreviewFrag", "onPlayProgress 10s showGuide")
                            showGuide()
                        }
                    } else {
                        if (percent >= 80 && !hasCheckGuide) {
                            MDLog.i("VideoPreviewFrag", "onPlayProgress 80% showGuide")
                            showGuide()
                        }
                    }
                }
            }

        })
    }

    /**
     * Shown when playback ends and hidden when it starts.
     */
    fun showReplaceLayout() {
        replaceLayout.visibility = View.VISIBLE
    }

    fun hideReplaceLayout() {
        replaceLayout.visibility = View.GONE
    }

    /**
     * Pauses on every host pause, whether or not the page is visible.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        pausePlayback()
    }

    /**
     * Keeps the current position for the state-5 restore and clears playStarted, so the next
     * playWhenReady starts the url again.
     */
    private fun pausePlayback() {
        playPosition = videoView!!.getCurrentPlayPosition()
        videoView!!.onStop2()
        playStarted = false
    }

    /**
     * An empty url is ignored. Like playWhenReady, it reposts until the container has been
     * measured, so the cover is set after the size.
     */
    private fun showCover(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (!surfaceReady) {
            videoContainer.post { showCover(url) }
            return
        }
        videoView?.showCover(url)
    }

    /**
     * Does nothing when there is no video, when playback has already started, or when the url is
     * empty. Otherwise it preloads the url through the PlayerManager proxy before passing it to
     * the view, then marks playback as started.
     */
    private fun startPlayback(url: String?) {
        if (currentVideo == null) {
            return
        }
        if (playStarted) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            return
        }
        PlayerManager.getProxy().preload(url)
        videoView?.onError(url)
        playStarted = true
    }

    /**
     * Playback resumes only for the visible page; the unverified hint is restarted either way.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        if (userVisible) {
            playWhenReady()
        }
        if (hasUnverifiedFace) {
            guideHelper.startFloatAnim(videoContainer, shareDisableTv)
        }
    }

    /**
     * The hint animation stops on onStop so it does not run while the page is off screen.
     */
    override fun onStop() {
        super.onStop()
        guideHelper.stopFloatAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables8.dispose()
    }

    /**
     * A repeated value only goes to super, which avoids a double pause or start. When hidden, the
     * page pauses and stops the hint; when shown, it plays, reports its share state to the
     * activity and restarts the hint if needed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser == userVisible) {
            super.setUserVisibleHint(isVisibleToUser)
            return
        }
        userVisible = isVisibleToUser
        if (!userVisible) {
            pausePlayback()
            guideHelper.stopFloatAnim()
        } else {
            playWhenReady()
            syncActivityState()
            if (hasUnverifiedFace) {
                guideHelper.startFloatAnim(videoContainer, shareDisableTv)
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Called after verification passes. It clears the flag, re-enables share in the activity and
     * removes the hint.
     */
    fun resetShareState() {
        hasUnverifiedFace = false
        syncActivityState()
        guideHelper.stopFloatAnim()
        shareDisableTv.visibility = View.GONE
    }

    /**
     * Only VideoPreviewAct hosts are told; the activity receives this page's position along with
     * enable or disable.
     */
    private fun syncActivityState() {
        if (hasUnverifiedFace) {
            if (activity is VideoPreviewAct) {
                (activity as VideoPreviewAct).disableShare(position)
            }
        } else {
            if (activity is VideoPreviewAct) {
                (activity as VideoPreviewAct).enableShare(position)
            }
        }
    }

    /**
     * Builds one cell per face. The thumbnail is always loaded; the feature avatar appears, 25 dp
     * from the cell's left edge, only when featureUrl is non-empty.
     */
    private fun bindFaces() {
        faceLayout.setCells(currentVideo!!.faces, object : AdaptiveLayout.CellAdapter<FrameLayout, FaceInfo> {
            override fun createView(context: Context?, parent: ViewGroup?): FrameLayout {
                return LayoutInflater.from(context).inflate(
                    R.layout.layout_video_preview_face_item,
                    parent,
                    false
                ) as FrameLayout
            }

            override fun bindView(pos: Int, cellView: FrameLayout, faceInfo: FaceInfo) {
                val label = cellView.findViewById<ImageView>(R.id.video_preview_label_avatar)
                val featureAvatar = cellView.findViewById<ImageView>(R.id.video_preview_feature_avatar)
                ImageLoader.display(faceInfo.thumbnail, label)
                if (!TextUtils.isEmpty(faceInfo.featureUrl)) {
                    featureAvatar.visibility = View.VISIBLE
                    (featureAvatar.layoutParams as FrameLayout.LayoutParams).leftMargin = ViewUtils.dpToPx(25f)
                    ImageLoader.display(faceInfo.featureUrl, featureAvatar)
                } else {
                    featureAvatar.visibility = View.GONE
                }
            }
        })
    }

    /**
     * The presenter's answer for this video. The fetched object keeps the videoId already held,
     * and with no current id it shows an error and binds nothing. It then refreshes cover, size,
     * playback, faces, share state, title, time and the more button.
     */
    override fun onMediaUpdated(video: Video) {
        val oldVideoId: String? = currentVideo?.videoId
        if (oldVideoId == null) {
            openUrl("视频信息错误，请稍后再试")
            return
        }
        video.videoId = oldVideoId
        currentVideo = video
        playUrl = video.playUrl
        showCover(video.cover)
        videoView?.setVideoSize(video.getWidth(), video.getHeight())

        if (resumed && userVisible) {
            playWhenReady()
        }
        bindFaces()
        updateShareState(video)
        syncActivityState()
        tvTitle.setText(video.title)
        tvTime.setText(video.timeStr)
        // A viewer who is not the owner gets a more icon that opens the report menu; the owner
        // gets a delete icon that opens the delete confirmation. Both cast the host to
        // VideoPreviewAct.
        moreImg = fview(R.id.moreImg)
        if (video.ownerId != AccountManager.instance().userId) {
            moreImg.setImageResource(R.mipmap.ic_pre_more)
            moreImg.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    (activity as VideoPreviewAct).showReportMenu()
                }
            })
        } else {
            moreImg.setImageResource(R.mipmap.ic_safe_del)
            moreImg.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    (activity as VideoPreviewAct).showDeleteConfirm()
                }
            })
        }
        // Keeps the more button faded at 40 % opacity in both cases.
        moreImg.alpha = .4f
    }

    /**
     * Share is blocked when any face has a userid and is not verified; faces with no userid never
     * block it. The flag is only ever set here, so a later update with all faces verified keeps
     * the hint until resetShareState.
     */
    private fun updateShareState(video: Video) {
        for (item in video.faces) {
            if (!item.isVerify() && !StringUtils.isEmpty(item.userid)) {
                hasUnverifiedFace = true
                break
            }
        }
        if (hasUnverifiedFace) {
            shareDisableTv.visibility = View.VISIBLE
            // An unmeasured hint has zero size, so the animation waits for the next layout, and
            // the listener removes itself so it starts only once.
            if (shareDisableTv.getWidth() == 0 || shareDisableTv.getHeight() == 0) {
                // start the animation once the hint has been measured
                shareDisableTv.getViewTreeObserver()
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            shareDisableTv.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this)
                            guideHelper.startFloatAnim(videoContainer, shareDisableTv)
                        }
                    })
                return
            }
            guideHelper.startFloatAnim(videoContainer, shareDisableTv)
        } else {
            shareDisableTv.visibility = View.GONE
        }
    }

    /**
     * Title and video use INVISIBLE so their space is kept. Remake and share are dimmed to half
     * opacity and made unclickable; save is made unclickable and its text turned half-transparent
     * white.
     */
    override fun showError(errorMsg: String) {
        tittleLayout.visibility = View.INVISIBLE
        videoView?.visibility = View.INVISIBLE
        remakeTv.setClickable(false)
        remakeTv.alpha = 0.5F
        tvShare.setClickable(false)
        tvShare.alpha = 0.5F
        tvSave.setClickable(false)
        tvSave.setTextColor(Color.parseColor("#80ffffff"))

        errorMsgTv.visibility = View.VISIBLE
        errorMsgTv.setText(errorMsg)
    }

    /**
     * hasCheckGuide is set before any check, so a video with no faces or no feature face ends the
     * guide for this page for good. The first face with a featureId is the one used.
     */
    private fun showGuide() {
        MDLog.i("VideoPreviewFrag", "showGuide is called, hasCheckGuide:$hasCheckGuide")
        if (hasCheckGuide) {
            return
        }
        hasCheckGuide = true
        val video = currentVideo
        if (video == null || null == video.faces || video.faces.size == 0) {
            return
        }
        var faceInfo: FaceInfo? = null
        for (face in video.faces) {
            if (!StringUtils.isEmpty(face.featureId)) {
                faceInfo = face
                break
            }
        }
        val finalFaceInfo = faceInfo ?: return
        // The repository query runs on the io scheduler and emits only when exactly one stored
        // feature matches; zero or several matches emit nothing. The result arrives on the main
        // thread and is dropped if the fragment is inactive or has no video. Owner type 1 binds
        // like buttons only when displaySatisfaction is 1, type 2 binds the share guide, other
        // types are ignored, and errors are swallowed.
        val disposable = Observable.create(
            ObservableOnSubscribe<MakeVideoFeature> { emitter ->
                val list =
                    MakeVideoFeatureRepository().queryByFeatureId(
                        finalFaceInfo.featureId
                    )
                if (!CollectionUtils.isEmpty(list) && list.size == 1) {
                    emitter.onNext(list[0])
                }
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<MakeVideoFeature> { feature ->
                    if (!isActive()) {
                        return@Consumer
                    }
                    val current = currentVideo ?: return@Consumer
                    when (feature.featureOwnerType) {
                        1 -> {
                            val latest = currentVideo
                            if (latest != null && latest.displaySatisfaction == 1) {
                                (activity as VideoPreviewAct).bindLikeButtons(current.videoId, faceInfo, feature)
                            }
                        }
                        2 -> {
                            (activity as VideoPreviewAct).bindShareGuide(current.videoId, faceInfo, feature)
                        }
                    }
                },
                Consumer<Throwable> { }
            )
        disposables8.add(disposable)
    }

    /**
     * Requires currentVideo to be non-null. preVideo is captured now, so the loaded model is
     * applied to this video's id even if currentVideo has been replaced by the time the answer
     * arrives.
     */
    private fun requestShareModel() {
        val preVideo = currentVideo!!
        val videoId: String? = preVideo.videoId
        if (videoId == null) {
            openUrl("视频信息错误，请稍后再试E1")
            return
        }
        val shareType = if (saveMode) {
            "save"
        } else {
            "share"
        }
        val observable = ApiClient.create(ShareApi2::class.java).getShareModel(
            shareType,
            "video_mp4",
            videoId
        )
        ApiClient.subscribe(observable,
            object : BaseSubscriber<ApiResult<ShareModel>>(this, true) {
                // A null entity or null data throws inside onSuccess instead of opening any
                // dialog.
                override fun onSuccess(shareEntity: ApiResult<ShareModel>?) {
                    if (shareEntity == null) {
                        throw Exception("entity is null")
                    }
                    if (shareEntity.data == null) {
                        throw Exception("result data is null")
                    }
                    onShareModelLoaded(preVideo.videoId, shareEntity.data)
                }
            })
    }

    /**
     * Checks run in a fixed order: verification, strangers, friends to share with, then the actor
     * share dialog unless saving, and otherwise the download. The first match wins, so a model
     * that needs verification and also has strangers shows only the verify dialog.
     */
    private fun onShareModelLoaded(videoId: String, model: ShareModel) {
        val video = currentVideo
        if (model.needVerify()) {
            shareVerifyDialog = ShareVerifyDialog()
            shareVerifyDialog.bind(model, object : ShareVerifyDialog.VerifyListener {
                override fun onVerify(shareModel: ShareModel) {
                    // Only the first verifyFeatureInfo entry is used, so the list must not be
                    // empty; the controller's result comes back through verifyCallback.
                    val itemModel = shareModel.verifyFeatureInfo[0]
                    featureVerifyService.startVerify(
                        activity as BaseActivity,
                        1,
                        itemModel.verifyLevel,
                        itemModel.featureId,
                        itemModel.remoteFaceId,
                        null,
                        itemModel.thumbRaw
                    )
                }
            })
            shareVerifyDialog.showSafely(
                childFragmentManager,
                "shareVerifyDialog"
            )
        } else if (model.hasStranger()) {
            val strangerDialog = PreVideoShareStrangerDialog(model.strangerUsers)
            strangerDialog.showSafely(
                childFragmentManager, "shareStrangerDialog"
            )
        } else if (model.needShareFriend()) {
            // An empty friend list shows an error instead of opening an empty dialog.
            if (model.needShareFriendUsers.isEmpty()) {
                openUrl("好友数据异常，请稍后再试")
                return
            }
            val shareFriendDialog =
                PreVideoShareFriendDialog(model.needShareFriendUsers,
                    object : PreVideoShareFriendDialog.ShareFriendListener {
                        override fun onShare() {

                            // Joins the friend ids with commas and no trailing separator; users a,
                            // b and c give "a,b,c".
                            var shareToId = ""
                            model.needShareFriendUsers.forEachIndexed { i, user ->
                                shareToId += user.userId
                                if (i != model.needShareFriendUsers.size - 1) {
                                    shareToId += ","
                                }
                            }
                            val shareFriend = ApiClient.create(ShareApi2::class.java).shareToFriends(shareToId, videoId)
                            ApiClient.subscribe(shareFriend, object : BaseSubscriber<ApiResult<Any>>(
                                this@VideoPreviewFrag, true
                            ) {
                                // After sharing succeeds, the model is requested again so the next
                                // pass through these checks can reach the share or save step.
                                override fun onSuccess(t: ApiResult<Any>?) {
                                    requestShareModel()
                                }
                            })
                        }
                    })
            shareFriendDialog.showSafely(
                childFragmentManager, "shareFriendDialog"
            )
        } else if (!saveMode) {
            val shareDialog = PreVideoShareActorDialog()
            val actorVideo = video!!
            val canTogether: Boolean = model.canTogether()
            val faces: List<FaceInfo> = actorVideo.faces
            // Keeps only the faces whose userid is empty.
            val verifiedFaces = faces.filter { StringUtils.isEmpty(it.userid) }
            shareDialog.setShareData(actorVideo, canTogether, verifiedFaces, model)
            shareDialog.showSafely(childFragmentManager, "shareActorDialog")
        } else {
            // Downloads only when a Context and the video exist, but the save event is logged
            // whenever currentVideo is non-null, even if no download started.
            val context = context
            if (context != null && video != null) {
                ShareHelper.downloadVideo(context, video.videoId, video.url, SaveCallback(this))
            }
            currentVideo?.let {
                sharePresenter.logShareEvent(
                    it.videoId,
                    "video_mp4",
                    "",
                    "save_video",
                    null, null, null, null
                )
            }
        }
    }

    /**
     * An OK result for request code 273 finishes the host activity. Every result, including that
     * one, is also passed to ShareHelper and to the verify controller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 273) {
            activity?.finish()
        }
        ShareHelper.onActivityResult(requestCode, resultCode, data)
        featureVerifyService.handleResult(requestCode, resultCode, data)
    }

    /**
     * Holds the host weakly so it can be collected while a download runs; each callback checks it
     * is still there before touching it, and the toasts need no host.
     */
    class SaveCallback(host: BaseView) : ShareHelper.ShareListener {
        private val hostRef: WeakReference<BaseView> = WeakReference(host)

        override fun onStart() {
            val baseView: BaseView? = hostRef.get()
            if (baseView != null) {
                val content: String = AppDirs.getApplication().getString(R.string.downloading)
                baseView.showMessage(content)
            }
        }

        override fun onSuccess(path: String) {
            val baseView: BaseView? = hostRef.get()
            baseView?.reset()
            Toaster.showResource(R.string.save_video_success)
        }

        override fun onError(error: Throwable) {
            Toaster.showResource(R.string.save_video_failed)
        }

        override fun onFinish() {
            val baseView: BaseView? = hostRef.get()
            baseView?.reset()
        }
    }

    /**
     * Fetches by the held videoId, which may be the id from the last BriefMediaInfo rather than
     * the one read in onCreate.
     */
    fun retryLoad() {
        presenter.fetchVideo(videoId!!, true)
    }

    /**
     * Returns true only when the video view has just left full screen.
     */
    override fun isLoadOnCreate(): Boolean {
        if (videoView != null && videoView!!.exitFullScreenIfNeeded()) {
            return true
        }
        return false
    }

    override fun showShareDialog(shareWayType: String, shareToChatId: String?, origin: String?) {

    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    fun getVideo(): Video? {
        return currentVideo
    }

    /**
     * No gif is offered, so sharing from this page covers only the video.
     */
    override fun getShareGif(): Gif? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.video_preview_frag
    }

    override fun getShareVideo(): Video? = currentVideo

    /**
     * Looks up the child that onCreate added to this fragment's child manager.
     */
    override fun getPreviewFragment(): HDBeautyPreviewFragment? {
        return HDBeautyPreviewFragment.findFragment(childFragmentManager)
    }

    override fun getContainer(): ViewGroup? {
        return hdRoot
    }

    /**
     * Status and enabled flag go straight to the badge.
     */
    override fun onStatusUpdated(statusInfo: HDStatusInfo, enable: Boolean) {
        hdBeauty.bind(statusInfo, enable)
    }

    /**
     * Acts only while the page is active and the player is prepared but not playing; in that case
     * onPause3 is called.
     */
    override fun onEnabledChanged(enabled: Boolean) {
        if (resumed && userVisible) {
            if (videoView != null && videoView!!.isPrepared() && (!videoView!!.isPlaying())) {
                videoView!!.onPause3()
            }
        }
    }

    /**
     * Hides the badge once an option is selected in the child fragment.
     */
    override fun onSelected() {
        hdBeauty.hide()
    }

    /**
     * Acts only when the player is prepared and playing; in that case onStart is called.
     */
    override fun onReset() {
        if (videoView != null) {
            if (videoView!!.isPrepared()) {
                if (videoView!!.isPlaying()) {
                    videoView!!.onStart()
                }
            }
        }
    }

    /**
     * Stops the current source, shows the new cover and switches the id and play url, then replays
     * only when the page is resumed and visible. currentVideo is not changed, so faces, sharing
     * and saving still use the previous video.
     */
    override fun onMediaUpdated(briefMediaInfo: BriefMediaInfo) {
        pausePlayback()
        videoView?.showCover(briefMediaInfo.cover)
        videoId = briefMediaInfo.videoId
        playUrl = briefMediaInfo.pickPlayUrl()
        if (resumed && userVisible) {
            playWhenReady()
        }
    }

    companion object {
        /**
         * Writes the two keys that onCreate reads; a fragment built any other way takes the
         * no-arguments error path.
         */
        fun newInstance(
            pos: Int,
            video: Video
        ): VideoPreviewFrag {
            val fragment = VideoPreviewFrag()
            val bundle = Bundle()
            bundle.putInt("key_pos", pos)
            bundle.putParcelable("key_data", video)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}

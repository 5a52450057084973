/*
 * Shows one protected video or GIF as a page inside VideoPreviewAct, with a watermark seal, share,
 * report and delete actions, and screenshot tracking. onCreate reads the page arguments and asks
 * the presenter for the album detail; the presenter answers through showProfile, which binds the
 * profile, sizes the video card once the container has been measured, and then decides whether the
 * window must be secured. Playback starts only when the fragment is both resumed and visible to
 * the user, tracked in the resumed and visibleToUser flags, and the playing flag keeps playVideo
 * from starting the same URL twice. For non-GIF profiles, a SafeModeVideoController lies over the
 * player and rotates to follow the card, which PlayerListener turns 90° when playback completes
 * and turns back when the player is released.
 */
package com.tellavo.zao.video.view

import com.tellavo.zao.video.widget.SafeModeMarkView
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.album.contract.AlbumViewContract
import com.tellavo.zao.album.model.SafeModeProfile
import com.tellavo.zao.album.presenter.AlbumDetailPresenter
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.framework.util.ScreenshotMonitor
import com.tellavo.zao.gif.view.MakeGifActivity
import com.tellavo.zao.hdmake.bean.BriefMediaInfo
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.web.WebBottomSheet3
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.media.FloatTvHelper
import com.tellavo.zao.videoplayer.ControlListener
import com.tellavo.zao.videoplayer.MediaPlayerWrapper
import com.tellavo.zao.videoplayer.VerticalSlidePlayerController
import com.tellavo.zao.videoplayer.controller.PlayerController
import com.mm.player.PlayerManager
import com.mm.player.VideoView

import io.reactivex.disposables.CompositeDisposable


import java.lang.ref.WeakReference

/**
 * Acts as the profile view for AlbumDetailPresenter, a screenshot listener, the host of the HD
 * beauty preview child fragment and the listener for play state and controls; most of those
 * callbacks route back into the playback and layout state held in the fields below.
 */
class VideoSafePreviewFrag : BaseVideoPreFragment(), AlbumViewContract.ProfileView,
        ScreenshotMonitor.ScreenshotListener,
        HDBeautyPreviewFragment.Callback2, HDBeautyHost,
        PlayStateListener,
        ControlListener {
    private lateinit var realVideoView: VideoView
    /**
     * Page index in the host activity's pager; it is passed to secureWindowForPage and
     * unsecureWindowForPage so the activity knows which page changed the window state.
     */
    private var position: Int = -1
    private var videoId = ""
    private var clipId = ""

    /**
     * Present only for non-GIF profiles; layoutVideo creates it, or detaches it when the profile
     * is shown in fullscreen mode.
     */
    private var safeModeController: SafeModeVideoController? = null
    /**
     * Set in initViews to a PlayerListener, so every player call from this fragment also drives
     * the card rotation callbacks.
     */
    private var videoController: PlayerController? = null

    private var autoPlay = true
    /**
     * Constructed together with the fragment and given this as its view, so it can call
     * showProfile and hideProgress back.
     */
    private var presenter: AlbumViewContract.ShareActions = AlbumDetailPresenter(this)

    private var visibleToUser = false
    private var resumed = false
    private var playing = false
    /**
     * Stays null until the first profile is bound; bindProfile checks for null to open the HD
     * preview only once, and onMediaUpdated may later replace it with a different play URL.
     */
    private var videoUrl: String? = null

    /**
     * showProfile and bindProfile both set this field and profile to the same object;
     * currentProfile drives the make and share actions, while profile drives the protect sheet and
     * window securing.
     */
    private var currentProfile: SafeModeProfile? = null
    private var profile: SafeModeProfile? = null

    private lateinit var safeDescTv: TextView
    private lateinit var card: CardView
    private lateinit var videoContainer: RelativeLayout
    private lateinit var rootContainer: ViewGroup
    private var sealView: ImageView? = null
    /**
     * Container size inside its padding, in pixels, measured in layoutVideo's post block; the
     * value is -1 until that block has run.
     */
    private var containerWidth = -1
    private var containerHeight = -1
    /**
     * Size of the card after fitting it to the container turned by 90°, used while the card is
     * rotated; for example a 1920×1080 video in a 1000×1600 container gives 900×1600.
     */
    private var scaledWidth = -1f
    private var scaledHeight = -1f
    /**
     * Size of the card after fitting it upright inside the container; the seal, the cover and the
     * controller's seek bar all follow it.
     */
    private var previewWidth = -1f
    private var previewHeight = -1f
    /**
     * Factor that enlargeCard scales the rotated card by, so the upright previewWidth grows to
     * scaledHeight.
     */
    private var cardScale = 1f
    private lateinit var coverView: ImageView
    private lateinit var controllerContainer: ViewGroup

    private lateinit var safeTvLayout: View
    private lateinit var bottomLayout: View
    private lateinit var moreImg: ImageView

    private lateinit var shareLayout: View
    private lateinit var shareAvatarImg: ImageView
    private lateinit var shareTv: TextView
    private lateinit var closeLayout: View

    private lateinit var shareDisableView: TextView

    /**
     * Read from KvStorage in onCreate; "animated" makes the seal methods resize and start the
     * SafeModeMarkView from the layout, and any other value makes them place a rotated seal
     * ImageView.
     */
    private var watermarkType: String = "stamp"

    private val disposables = CompositeDisposable()
    private var previewHelper: HDBeautyBadge? = null
    private lateinit var hdRoot: ViewGroup

    override fun getLayoutId(): Int {
        return R.layout.video_safe_preview_frag
    }

    companion object Factory {
        /**
         * Page arguments are read back in onCreate under the same keys; key_show_btm_sheet is
         * stored here but onCreate does not read it.
         */
        fun newInstance(pos: Int, videoId: String, clipId: String, showBtmSheet: Boolean): VideoSafePreviewFrag {
            return VideoSafePreviewFrag().apply {
                arguments = Bundle().apply {
                    putInt("key_pos", pos)
                    putString("key_video_id", videoId)
                    putString("key_clip_id", clipId)
                    putBoolean("key_show_btm_sheet", showBtmSheet)
                }
            }
        }
    }

    /**
     * Binds the views, creates the player wrapper and sets the click handlers; the
     * profile-dependent handlers are set later in bindProfile.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initViews(contentView: View) {
        hdRoot = contentView.findViewById(R.id.rlHD)
        rootContainer = contentView.findViewById(R.id.root_container)
        controllerContainer = contentView.findViewById(R.id.controller_container)
        bottomLayout = fview(R.id.bottomLayout)
        shareDisableView = fview(R.id.shareDisableTv)
        videoContainer = fview(R.id.videoContainer)
        coverView = fview(R.id.coverView)
        shareAvatarImg = fview(R.id.shareAvatarImg)
        shareLayout = fview(R.id.shareLayout)
        shareTv = fview(R.id.shareTv)
        safeDescTv = fview(R.id.safeDescTv)
        closeLayout = fview(R.id.closeLayout)
        moreImg = fview(R.id.moreImg)
        card = contentView.findViewById(R.id.card)

        realVideoView = contentView.findViewById(R.id.video_view)
        // Holds the VideoView only weakly; because PlayerListener is an inner class, its callbacks
        // can reach the card and the seal of this fragment.
        videoController = PlayerListener(WeakReference(realVideoView))

        safeTvLayout = contentView.findViewById(R.id.safeTvLayout)
        fview<View>(R.id.makeTv).setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // Does nothing until a profile has been bound; a video profile opens the remake
                // screen for the clip and a GIF profile opens the GIF maker for this video and
                // clip.
                currentProfile?.let {
                    if (it.isVideo) {
                        MakeVideoActivityV2.launcher.startWithSource(activity!!, clipId, "remake", null)
                    }
                    if (it.isGif) {
                        MakeGifActivity.startWithClip(activity!!, videoId, clipId)
                    }
                }
            }
        })

        closeLayout.setOnClickListener {
            activity?.finish()
        }

        safeTvLayout.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // Opens the protect explanation sheet only when the profile carries a non-empty
                // protectUrl.
                profile?.also {
                    if (TextUtils.isEmpty(it.protectUrl)) {
                        return
                    }
                    WebBottomSheet3.show(this@VideoSafePreviewFrag, childFragmentManager, it.protectUrl!!, "知道了")
                }
            }
        })

        // The badge shows HD beauty status in hdRoot; onStatusUpdated feeds it, and it is hidden
        // when the preview fragment opens or the page is selected.
        previewHelper = HDBeautyBadge(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must be read before the profile arrives, because the seal placement in
        // layoutVideo already depends on it.
        watermarkType = KvStorage.getAppString("protected_video_watermark_type", "stamp")!!
        arguments?.also {
            // getInt falls back to 0 when the key is missing, so position is 0 if the key is
            // absent but arguments exist.
            position = it.getInt("key_pos")
            videoId = it.getString("key_video_id")
            clipId = it.getString("key_clip_id")

            // Loads the profile asynchronously; the result comes back through showProfile.
            presenter.openAlbumDetail(videoId)

            MDLog.i("VideoPreviewActy", "VideoSafePreviewFrag initZData, videoId:" + videoId)
        } ?: openUrl("视频信息错误请稍后再试E1")
    }

    override fun onScreenshot(path: String?) {
        // Records the screenshot time against the clip; it is only called while
        // updateVideoPlayback keeps this fragment registered.
        ScreenshotMonitor.saveLastScreenshot(System.currentTimeMillis(), clipId)
    }

    /**
     * Fills the page from a loaded profile; it is called from showProfile every time a profile
     * arrives, and it may run before the views have been measured, which is why the sizing is
     * deferred inside layoutVideo.
     */
    private fun bindProfile(profile: SafeModeProfile) {
        // Only the first bind opens the HD preview child fragment, built from the profile URL (or
        // an empty string) and the videoId; later binds leave it as it is.
        if (videoUrl == null) {
            // SafeModeProfile -> BriefMediaInfo
            HDBeautyPreviewFragment.show(childFragmentManager, BriefMediaInfo(
                    null,
                    null,
                    null,
                    profile.profileUrl ?: "",
                    null,
                    videoId
            ))
            previewHelper?.hide()
        }
        this.currentProfile = profile
        videoUrl = profile.profileUrl
        // GIF profiles use the fullscreen layout, with no safe-mode controller; this flag must be
        // set before layoutVideo, which branches on it.
        fullscreenMode = currentProfile!!.isGif
        layoutVideo(profile.cover ?: "", profile.profileWidth.toFloat(), profile.profileHeight.toFloat())

        // Asks the activity to secure the window for this page; updateVideoPlayback, called right
        // after in showProfile, has the final word on the secure state.
        notifyActivityPage()

        safeDescTv.text = profile.safeDesc

        val shareUser = profile.shareUser
        // The share row appears only when the profile names a share user; the avatar, the text and
        // the row all trigger the same share action.
        if (shareUser != null) {
            shareLayout.visibility = View.VISIBLE
            ImageLoader.display(shareUser.userAvatar, shareAvatarImg)
            shareTv.text = "发送给@${shareUser.userName}"
            shareAvatarImg.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    reportProfileAction()
                }
            })
            shareTv.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    reportProfileAction()
                }
            })
            shareLayout.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    reportProfileAction()
                }
            })
        } else {
            shareLayout.visibility = View.GONE
        }

        // Non-owners get the report menu; the owner gets delete, and the JSON-based delete is used
        // for GIFs because fullscreenMode is true only for them.
        if (profile.ownerId != AccountManager.instance().userId) {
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
                    if (fullscreenMode) {
                        (activity as VideoPreviewAct).showDeleteWithJson()
                    } else {
                        (activity as VideoPreviewAct).showDeleteConfirm()
                    }
                }
            })
        }
        moreImg.alpha = 0.4f

        // Hides the make row while the activity reports its preview as visible.
        if (activity is VideoPreviewAct && VideoPreviewAct.isPreviewVisible) {
            view?.findViewById<View>(R.id.makeLayout)?.visibility = View.GONE
        }
    }

    private fun reportProfileAction() {
        // Nothing happens without a share user, and a null userId leaves the let block before
        // anything is sent; GIFs go through shareVideo and videos through shareRemote.
        currentProfile?.shareUser?.let { shareUser ->
            if (currentProfile!!.isGif) {
                presenter.shareVideo(shareUser.userId ?: return@let, videoId)
            }
            if (currentProfile!!.isVideo) {
                presenter.shareRemote(shareUser.userId ?: return@let, videoId)
            }
        }
    }

    /* 布局视频view */
    private fun layoutVideo(preview: String, previewWidth: Float, previewHeight: Float) {
        // The wrapper gets the original pixel size of the video; the on-screen size is computed
        // later in the posted block.
        videoController?.setVideoSize(previewWidth.toInt(), previewHeight.toInt())
        // In fullscreen mode any earlier controller is detached and unlinked from the player;
        // otherwise a new controller is added on every call and linked to the wrapper.
        if (fullscreenMode) {
            safeModeController?.let {
                it.setControllerEventListener(null)
                controllerContainer.removeView(safeModeController)
                it.setVideoView(null)
            }
        } else {
            safeModeController = SafeModeVideoController(context!!, this)
            controllerContainer.addView(safeModeController)
            safeModeController!!.setControllerEventListener(this)
            safeModeController!!.setVideoView(videoController!!)
        }

        // Waits for a layout pass so that the container width and height are real; the parameters
        // previewWidth and previewHeight shadow the fields, so the fields are written through
        // this.
        videoContainer.post {
            containerWidth = videoContainer.width - videoContainer.paddingLeft - videoContainer.paddingRight
            containerHeight = videoContainer.height - videoContainer.paddingTop - videoContainer.paddingBottom
            if (fullscreenMode) {
                val padding = context?.resources?.getDimensionPixelSize(R.dimen.gif_detail_padding_lr) ?: 0
                val fitWidth = Math.min(containerWidth, ViewUtils.getScreenWidth() - padding * 2)
                // Fits the GIF to the smaller of the container width and the screen width minus
                // side padding; for example fitWidth 1000, a container height of 1500 and a
                // 500×400 GIF give scale min(2, 3.75) = 2, so 1000×800.
                val scale = Math.min(fitWidth / previewWidth, containerHeight / previewHeight)
                if (scale < 1) {
                    this.previewWidth = previewWidth * scale
                    this.previewHeight = previewHeight * scale
                } else {
                    this.previewWidth = previewWidth * scale
                    this.previewHeight = previewHeight * scale
                }
                landscapeVideo = false
            } else {
                // Fits the video upright: a 1920×1080 video in a 1000×1600 container gives scale1
                // = max(1.92, 0.675) = 1.92, so 1000×562.5.
                val scale1 = Math.max(previewWidth / containerWidth, previewHeight / containerHeight)
                this.previewWidth = previewWidth / scale1
                this.previewHeight = previewHeight / scale1
                // Fits the video to the container turned by 90°: for the same numbers scale2 =
                // max(1920/1600, 1080/1000) = 1.2, which gives scaledHeight 1600 and scaledWidth
                // 900.
                val scale2 = Math.max(previewWidth / containerHeight, previewHeight / containerWidth)
                scaledHeight = previewWidth / scale2
                scaledWidth = previewHeight / scale2
                // For the same numbers cardScale = 1600 / 1000 = 1.6; the upright card scaled by
                // 1.6 and turned by 90° covers 900×1600.
                cardScale = scaledHeight / this.previewWidth
                // The video is oriented differently from its container
                if (containerWidth / containerHeight < 1 && previewWidth / previewHeight > 1 ||
                        containerWidth / containerHeight > 1 && previewWidth / previewHeight < 1) {
                    // The container ratio here is an Int division, so a 1000×1600 container gives
                    // 0, which counts as portrait; that, with a 16:9 video (ratio 1.78 > 1), sets
                    // landscapeVideo, and the controller then offers the enlarge and shrink
                    // buttons.
                    landscapeVideo = true
                }
                // The cover image is shown at the upright card size until the controller's
                // hideLoading hides it.
                coverView.apply {
                    layoutParams = layoutParams.apply {
                        width = this@VideoSafePreviewFrag.previewWidth.toInt()
                        height = this@VideoSafePreviewFrag.previewHeight.toInt()
                    }
                    visibility = View.VISIBLE
                    ImageLoader.fromUrl(preview).into(this)
                }
            }
            card.layoutParams = card.layoutParams.apply {
                width = this@VideoSafePreviewFrag.previewWidth.toInt()
                height = this@VideoSafePreviewFrag.previewHeight.toInt()
            }
            // The seal is placed only after the card size is known; it starts at the top-left
            // position for the upright card.
            placeSealTopLeft()

            // Playback can start here because the profile may arrive after onResume and visibility
            // have already happened, when videoUrl was still empty.
            if (resumed && visibleToUser) {
                videoController?.also {
                    playVideo()
                }
            }
        }
    }

    /**
     * Ties the card pose to the player life cycle: when playback completes, the card turns and
     * enlarges and the seal moves to the top-right; when the player is released, both go back.
     */
    inner class PlayerListener(videoViewRef: WeakReference<VideoView>) : MediaPlayerWrapper(videoViewRef) {

        override fun onComplete() {
            super.onComplete()
            enlargeCard()
            placeSealTopRight()
        }

        override fun onRelease() {
            super.onRelease()
            shrinkCard()
            placeSealTopLeft()
        }
    }

    private fun enlargeCard() {
        // The three calls go through the same ViewPropertyAnimator, so the scale and the rotation
        // run together.
        card.animate().scaleX(cardScale)
        card.animate().scaleY(cardScale)
        card.animate().rotation(90f)
    }

    private fun shrinkCard() {
        card.animate().scaleX(1f)
        card.animate().scaleY(1f)
        card.animate().rotation(0f)
    }

    private var fullscreenMode = false
    private var landscapeVideo = false

    /**
     * The presenter's hideProgress callback is handled by finishIfSingleClip.
     */
    override fun hideProgress() {
        finishIfSingleClip()
    }

    /**
     * Entry point for the presenter result; the order matters, because updateVideoPlayback must
     * run after bindProfile's notifyActivityPage so that its secure or unsecure call is the last
     * one applied.
     */
    override fun showProfile(profile: SafeModeProfile) {
        this.profile = profile
        bindProfile(profile)
        showUnverifyVideoTip(profile.faces)
        updateVideoPlayback()
    }

    private fun updateVideoPlayback() {
        // The window is secured and screenshots are tracked only when every face in the profile is
        // locally verified and the page is visible; in any other case both are turned off for this
        // page.
        if (profile != null && profile!!.isAllFacesLocalVerified && userVisibleHint) {
            ScreenshotMonitor.registerListener(this)
            if (activity is VideoPreviewAct) {
                (activity as VideoPreviewAct).secureWindowForPage(position)
            }
            return
        }
        ScreenshotMonitor.unregisterListener(this)
        if (activity is VideoPreviewAct) {
            (activity as VideoPreviewAct).unsecureWindowForPage(position)
        }
    }

    /**
     * Shows the face-verify notice sheet at most once per user: it needs a non-empty
     * protectVerifyUrl and show_face_verified_notice equal to 1, and the stored flag blocks every
     * later showing.
     */
    private fun showProtectSheet() {
        profile?.let {
            if (TextUtils.isEmpty(it.protectVerifyUrl)) return@let
            if (it.show_face_verified_notice != 1) {
                return@let
            }
            if (KvStorage.getUserBoolean("key_show_protect_btm_sheet", false)) return@let
            WebBottomSheet3.show(this, childFragmentManager, it.protectVerifyUrl!!, "知道了")
            KvStorage.putUserValue("key_show_protect_btm_sheet", true)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // Stops playback and clears the playing flag, so the next onResume can start it again.
        pauseVideo()
        view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.apply {
            pauseAnimations()
        }
    }

    private fun pauseVideo() {
        videoController?.apply {
            // Resetting playing is what lets playVideo run again after a pause.
            onStop2()
            this@VideoSafePreviewFrag.playing = false
        }
    }

    /**
     * Does nothing until a profile or a media update has supplied a URL, and nothing while the
     * playing flag is already set.
     */
    fun playVideo() {
        if (TextUtils.isEmpty(videoUrl)) return
        if (playing) return
        // Preloads the URL through the player proxy, then sets the scale type and passes the URL
        // to the controller's onError.
        PlayerManager.getProxy().preload(videoUrl!!)
        videoController?.setScaleType(2)
        videoController?.onError(videoUrl!!)
        playing = true
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Resuming alone does not play; the page must also be the one the user sees.
        if (visibleToUser) {
            playVideo()
        }
        view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.also {
            it.resumeAnimations()
        }

    }

    override fun onStop() {
        super.onStop()
        // Stops the float animation of the shared FloatTvHelper.
        stateHelper.stopFloatAnim()
    }

    override fun onDestroyView() {
        // Hides the controller and stops the seal animation before the view goes away;
        // unregistering from ScreenshotMonitor stops onScreenshot calls for this fragment.
        safeModeController?.visibility = View.GONE

        view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.also {
            it.stopAnimations()
        }

        ScreenshotMonitor.unregisterListener(this)

        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    //页面可见时重新开始,其他页面停止播放
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // A repeated value only updates the base class, so playback is not restarted or paused
        // twice.
        if (isVisibleToUser == visibleToUser) {
            super.setUserVisibleHint(isVisibleToUser)
            return
        }

        visibleToUser = isVisibleToUser
        // Leaving the page pauses playback; showing it plays and asks the activity to secure the
        // window again.
        if (!visibleToUser) {
            pauseVideo()
            stateHelper.stopFloatAnim()
        } else {
            playVideo()
            notifyActivityPage()
        }
        super.setUserVisibleHint(isVisibleToUser)
        // Runs after super so that userVisibleHint, which updateVideoPlayback reads, already holds
        // the new value.
        updateVideoPlayback()
    }

    private fun notifyActivityPage() {
        // autoPlay is never changed in this class, so this takes the secure branch.
        if (autoPlay) {
            if (activity is VideoPreviewAct) {
                (activity as VideoPreviewAct).secureWindowForPage(position)
            }
        } else {
            if (activity is VideoPreviewAct) {
                (activity as VideoPreviewAct).unsecureWindowForPage(position)
            }
        }
    }

    /**
     * Places the seal for the upright card: above the card's top edge, three quarters of the way
     * across it.
     */
    private fun placeSealTopLeft() {
        if (context == null) return
        // The animated mark is resized to cover the upright card instead of placing an image.
        if (TextUtils.equals(watermarkType, "animated")) {
            view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.apply {
                layoutParams = layoutParams.apply {
                    width = this@VideoSafePreviewFrag.previewWidth.toInt()
                    height = this@VideoSafePreviewFrag.previewHeight.toInt()
                }
                start()
            }
        } else {
            // The seal ImageView is created once and reused, and its layout params are rebuilt on
            // every call.
            if (sealView == null) {
                sealView = ImageView(context).apply {
                    setImageResource(R.mipmap.ic_safe_mode_mark_seal)
                }
            }
            sealView?.also {
                it.rotation = -10f
                val resources = AppDirs.getApplication().resources
                val sealWidth = resources.getDimensionPixelSize(R.dimen.safe_mode_seal_width)
                val sealHeight = resources.getDimensionPixelSize(R.dimen.safe_mode_seal_height)
                val marginOffset = resources.getDimensionPixelSize(R.dimen.safe_mode_screen_icon_margin)
                val iconSize = resources.getDimensionPixelSize(R.dimen.safe_mode_screen_icon_size)
                // Pulls the seal left when the space to its right is smaller than the margin; for
                // example previewWidth 400, sealWidth 200 and marginOffset 80 give (400 - 200) / 4
                // = 50 and an offset of 30, while previewWidth 1000 gives an offset of 0.
                val offsetFack = Math.max(
                        1f * 0,
                        1f * marginOffset - 1f * (previewWidth - sealWidth) * 1f / 4
                )
                // Container left plus padding, plus the centering gap, plus 3/4 of (previewWidth -
                // sealWidth); for a 1000-wide card and a 200-wide seal that adds 600.
                val marginLeft = videoContainer.left + videoContainer.paddingLeft +
                        (containerWidth - previewWidth) / 2f +
                        1f * (previewWidth - sealWidth) * 3f / 4 - offsetFack
                // Centers the seal vertically on the card's top edge, but never higher than the
                // container's top.
                val marginTop = videoContainer.top + videoContainer.paddingTop +
                        (containerHeight - previewHeight) / 2f -
                        1f * sealHeight / 2f
                val clampedMarginTop = Math.max(marginTop, videoContainer.top.toFloat())
                val layoutParams = RelativeLayout.LayoutParams(sealWidth, sealHeight).apply {
                    leftMargin = marginLeft.toInt()
                    topMargin = clampedMarginTop.toInt()
                    removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }

                it.layoutParams = layoutParams
                // Removing before adding avoids adding a view that already has this parent, and
                // the re-added seal is drawn above the other children.
                rootContainer.removeView(it)
                rootContainer.addView(it)
            }
        }
    }

    /**
     * Same as placeSealTopLeft, but for the card after it has turned and enlarged: it uses
     * scaledWidth and scaledHeight and anchors to the right side of the parent.
     */
    private fun placeSealTopRight() {
        if (context == null) return
        if (TextUtils.equals(watermarkType, "animated")) {
            view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.apply {
                layoutParams = layoutParams.apply {
                    width = this@VideoSafePreviewFrag.scaledWidth.toInt()
                    height = this@VideoSafePreviewFrag.scaledHeight.toInt()
                }
                start()
            }
        } else {
            if (sealView == null) {
                sealView = ImageView(context).apply {
                    setImageResource(R.mipmap.ic_safe_mode_mark_seal)
                }
            }
            sealView?.also {
                it.rotation = 80f
                val resources = AppDirs.getApplication().resources
                val sealWidth = resources.getDimensionPixelSize(R.dimen.safe_mode_seal_width)
                val sealHeight = resources.getDimensionPixelSize(R.dimen.safe_mode_seal_height)
                // The right margin uses the same centering gap the left side would get, less half
                // the seal height, and is clamped at 0.
                val marginRight = videoContainer.left + videoContainer.paddingLeft +
                        (containerWidth - scaledWidth) / 2f - 1f * sealHeight / 2f
                val clampedMarginRight = Math.max(0f, marginRight)
                // Three quarters down the long side of the turned card, measured from its top.
                val marginTop = videoContainer.top + videoContainer.paddingTop +
                        (containerHeight - scaledHeight) / 2f +
                        1f * (scaledHeight - sealWidth) * 3f / 4
                val clampedMarginTop = Math.max(marginTop, videoContainer.top.toFloat())
                val layoutParams = RelativeLayout.LayoutParams(sealWidth, sealHeight).apply {
                    rightMargin = clampedMarginRight.toInt()
                    topMargin = clampedMarginTop.toInt()
                    removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }

                it.layoutParams = layoutParams
                rootContainer.removeView(it)
                rootContainer.addView(it)
            }
        }
    }

    /**
     * Player controls laid over the upright card; they rotate with the card and keep their own
     * size so they stay lined up with it.
     */
    class SafeModeVideoController(context: Context, host: VideoSafePreviewFrag) :
            VerticalSlidePlayerController(context), LifecycleObserver {

        /**
         * Held weakly so that the controller does not keep a destroyed fragment alive; every
         * animation end checks that the host is still there.
         */
        private var hostRef = WeakReference(host)

        private var viewWidth = -1
        private var viewHeight = -1

        init {
            // Registered with the host lifecycle so that release runs on ON_STOP.
            host.lifecycle.addObserver(this)
        }

        override fun initViews(attrs: AttributeSet?) {
            LayoutInflater.from(context).inflate(R.layout.layout_safe_mode_player_controller, this, true)
            timeText = findViewById(R.id.tv_video_time)
            videoSeek = findViewById(R.id.video_seek)
            bottomGradient = findViewById(R.id.v_video_bottom_gradient)
            playButton = findViewById(R.id.iv_control_play)
            loadingView = findViewById(R.id.iv_player_loading)
            enlargeButton = findViewById(R.id.iv_enlarge)
            shrinkButton = findViewById(R.id.iv_shrink)

            setFullScreenSeekEnabled(false)
            setBottomGradientEnabled(false)
            // The controller's own size is only known after layout; onShow swaps these two values
            // to turn the controller by 90°.
            post {
                viewWidth = width
                viewHeight = height
            }
        }

        override fun hideLoading() {
            super.hideLoading()
            // Hides the cover once loading ends, so the first video frame replaces the still
            // image.
            hostRef.get()?.apply {
                coverView.also {
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.GONE
                    }
                }
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun release() {
            animate().apply {
                setListener(null)
                setUpdateListener(null)
            }
            clearAnimation()
            animate().cancel()
        }

        /**
         * Turns the controls by 90° to match the enlarged card; the seek bar, the enlarge button
         * and the time text are hidden during the turn.
         */
        override fun onShow() {
            super.onShow()
            findViewById<View>(R.id.seekContainer)?.also {
                it.visibility = View.GONE
            }
            enlargeButton.visibility = View.GONE
            val timeTextVisible = timeText.visibility == View.VISIBLE
            if (timeTextVisible) {
                timeText.visibility = View.GONE
            }
            animate().rotation(90f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    val frag = hostRef.get()
                    if (frag != null && frag.isActive) {
                        // After swapping width and height the view keeps its top-left corner, so
                        // this translation moves its center back: for a 1000×1600 controller the
                        // value is -300, giving translationX -300 and translationY +300, plus half
                        // the difference between the container's bottom and top padding.
                        val padLeftTopMargin = (viewWidth - viewHeight) / 2f
                        translationX = padLeftTopMargin
                        translationY = (-padLeftTopMargin) + (frag.videoContainer.paddingBottom - frag.videoContainer.paddingTop) / 2
                        layoutParams = layoutParams.also {
                            it.width = viewHeight
                            it.height = viewWidth
                        }

                        (timeText.layoutParams as RelativeLayout.LayoutParams).also {
                            // In the turned frame, the top margin clears the side gap
                            // (containerWidth - scaledWidth) / 2 and the left margin clears the
                            // vertical gap, each plus 12dp.
                            it.topMargin = (ViewUtils.dpToPx(12f) + (frag.containerWidth - frag.scaledWidth) / 2f).toInt()
                            it.leftMargin = (ViewUtils.dpToPx(12f) + (frag.containerHeight - frag.scaledHeight) / 2f).toInt()
                            it.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            timeText.layoutParams = it
                        }
                        if (timeTextVisible) ViewUtils.fadeIn(timeText)

                        findViewById<CardView>(R.id.seekContainer)?.also { view ->
                            view.visibility = View.VISIBLE
                            // The corner radius is scaled by cardScale, so the seek bar's corners
                            // match the enlarged card's corners.
                            view.radius = ViewUtils.dpToPx(8f) * frag.cardScale
                            (view.layoutParams as RelativeLayout.LayoutParams).also { layoutParam ->
                                layoutParam.width = frag.scaledHeight.toInt()
                                layoutParam.leftMargin = Math.abs(frag.videoContainer.paddingTop - frag.videoContainer.paddingBottom)
                                layoutParam.bottomMargin = ((frag.containerWidth - frag.scaledWidth) / 2f).toInt()
                                view.layoutParams = layoutParam
                            }
                        }

                        // Only a video that does not share the container's orientation gets the
                        // shrink button, placed 16dp inside the turned card's corner.
                        if (frag.landscapeVideo) {
                            shrinkButton.visibility = View.VISIBLE
                            shrinkButton.layoutParams = shrinkButton.layoutParams
                                    .also {
                                        val topMargin = (frag.containerHeight - frag.scaledHeight) / 2f
                                        val rightMargin = (frag.containerWidth - frag.scaledWidth) / 2f
                                        (it as RelativeLayout.LayoutParams).also {
                                            it.topMargin = ViewUtils.dpToPx(16f) + rightMargin.toInt()
                                            it.rightMargin = ViewUtils.dpToPx(16f) + topMargin.toInt()
                                            it.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                        }
                                    }
                        }
                        return
                    }
                    // Reached when the host is gone or inactive; the animation listeners are
                    // cleared instead of laying out views.
                    release()
                }
            })
        }

        /**
         * Returns the controls to the upright pose: translation is cleared and the layout goes
         * back to MATCH_PARENT (-1) in both directions before the rotation back to 0.
         */
        override fun show() {
            super.show()
            translationX = 0f
            translationY = 0f
            layoutParams = layoutParams.also {
                it.width = -1
                it.height = -1
            }

            findViewById<View>(R.id.seekContainer)?.also {
                it.visibility = View.GONE
            }

            shrinkButton.visibility = View.GONE

            val timeTextVisible = timeText.visibility == View.VISIBLE
            if (timeTextVisible) {
                timeText.visibility = View.GONE
            }

            animate().rotation(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    val frag = hostRef.get()
                    if (frag != null && frag.isActive) {
                        timeText.layoutParams = (timeText.layoutParams as RelativeLayout.LayoutParams).also {
                            // The time text sits 12dp in from the right and 12dp plus
                            // (containerWidth - scaledWidth) / 2 from the top.
                            it.topMargin = ViewUtils.dpToPx(12f) +
                                    ((frag.containerWidth - frag.scaledWidth) / 2f).toInt()
                            it.rightMargin = ViewUtils.dpToPx(12f)

                            it.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        }
                        timeText.layoutParams = timeText.layoutParams
                        if (timeTextVisible) ViewUtils.fadeIn(timeText)

                        if (frag.landscapeVideo) {
                            enlargeButton.visibility = View.VISIBLE
                            enlargeButton.layoutParams = enlargeButton.layoutParams.also { layoutParams ->
                                val topMargin = (frag.containerHeight - frag.previewHeight) / 2f
                                val rightMargin = (frag.containerWidth - frag.previewWidth) / 2f
                                (layoutParams as RelativeLayout.LayoutParams).also {
                                    it.topMargin = ViewUtils.dpToPx(16f) + topMargin.toInt()
                                    it.rightMargin = ViewUtils.dpToPx(16f) + rightMargin.toInt()
                                }
                            }
                        }

                        findViewById<CardView>(R.id.seekContainer)?.also { view ->
                            view.visibility = View.VISIBLE
                            view.radius = ViewUtils.dpToPx(8f).toFloat()
                            (view.layoutParams as RelativeLayout.LayoutParams).also { layoutParam ->
                                layoutParam.width = frag.previewWidth.toInt()
                                layoutParam.leftMargin = 0
                                // Lifts the seek bar to the bottom edge of the centered card: for
                                // containerHeight 1600, padding 100 at top and 200 at bottom, and
                                // previewHeight 562, this gives (1600 + 300 - 562) / 2 - 200 =
                                // 469.
                                layoutParam.bottomMargin = ((
                                        frag.containerHeight +
                                                frag.videoContainer.paddingTop +
                                                frag.videoContainer.paddingBottom -
                                                frag.previewHeight) / 2f - frag.videoContainer.paddingBottom
                                        ).toInt()
                                view.layoutParams = layoutParam
                            }
                        }
                        return
                    }
                    release()
                }
            })
        }

        override fun onSeekStart() {
            super.onSeekStart()
            // Widens the seek touch area to 32dp once a seek starts.
            videoSeek.areaMargin = ViewUtils.dpToPx(32f)
        }
    }

    /**
     * Called when the page is selected: the protect notice may appear once, and the HD badge is
     * hidden.
     */
    override fun onSelected() {
        showProtectSheet()
        previewHelper?.hide()
    }

    override fun getPreviewFragment(): HDBeautyPreviewFragment? {
        return HDBeautyPreviewFragment.findFragment(childFragmentManager)
    }

    /**
     * The HD preview child fragment and the badge are placed inside this container.
     */
    override fun getContainer(): ViewGroup? {
        return hdRoot
    }

    override fun onStatusUpdated(statusInfo: HDStatusInfo, enable: Boolean) {
        previewHelper?.bind(statusInfo, enable)
    }

    override fun onReset() {
        videoController?.also {
            // Restarts playback only when the player reports playing and buffering at the same
            // time.
            if (it.isPlaying() && it.isBuffering()) {
                it.onStart()
            }
        }
    }

    /**
     * Switches to another rendition: playback pauses, the cover comes back until the controller's
     * hideLoading hides it, and the new URL plays only if the page is resumed and visible.
     */
    override fun onMediaUpdated(mediaInfo: BriefMediaInfo) {
        pauseVideo()
        coverView.visibility = View.VISIBLE
        videoId = mediaInfo.videoId
        videoUrl = mediaInfo.pickPlayUrl()
        if (resumed && visibleToUser) {
            videoController?.also {
                playVideo()
            }
        }
    }

    override fun onEnabledChanged(enable: Boolean) {
        if (resumed && visibleToUser) {
            videoController?.also {
                // Restarts only a player that is playing and not buffering, and only while the
                // page is resumed and visible.
                if (it.isPlaying() && !it.isBuffering()) {
                    it.onStart()
                }
            }
        }
    }

    override fun showError() {
    }

    fun showProgress() {
    }

    fun onUnselected() {
    }

    /**
     * The animated mark follows playback: it resumes with play and pauses with pause.
     */
    override fun onPlay() {
        view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.resumeAnimations()
    }

    override fun onPause2() {
        view?.findViewById<SafeModeMarkView>(R.id.safeMark)?.pauseAnimations()
    }

    /**
     * Kotlin runs property initializers at construction in declaration order, so this is ready
     * before onStop or setUserVisibleHint use it, even though it is declared last.
     */
    private val stateHelper = FloatTvHelper()
}

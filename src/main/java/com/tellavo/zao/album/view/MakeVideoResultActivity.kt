/*
 * Plays back a finished video and offers to save or share it, in one of two modes chosen by the
 * launch intent. A URL launch is a preview: the video plays, the bottom bar is hidden and saving
 * downloads the URL. A check-result launch reads the title, button text and button type from the
 * result page, and either downloads the video or runs a share flow. In the share flow,
 * requestShareInfo fetches a ShareModel and handleShareModel picks a verify, stranger, friend or
 * actor dialog, the last one arriving through onMediaUpdated. The fields videoLoaded, playPosition
 * and resumed2 carry playback across pause and resume.
 */
package com.tellavo.zao.album.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.activity.bean.ActivityCheckResult
import com.tellavo.zao.activity.bean.ResultPage
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.framework.util.StatusBarUtil
import com.tellavo.zao.models.FaceInfo
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.ShareHelper
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.dialog.PreVideoShareActorDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareStrangerDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.contract.ReplaceContract
import com.tellavo.zao.video.presenter.VideoPreviewPresenter
import com.tellavo.zao.video.view.StatusBarUtil as VideoStatusBarUtil
import com.tellavo.zao.videoplayer.ZaoVideoViewV2
import com.mm.player.VideoPlayer
import com.mm.util.StringUtils2
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Acts as the SharePresenter's view and as the VideoPreviewPresenter's callback target, which is
 * how onMediaUpdated reaches it.
 */
class MakeVideoResultActivity : BaseActivity(), ShareDialogContract.ShareDialogView,
        ReplaceContract.ReplacePresenter {

    private lateinit var headerLayout: View
    private lateinit var titleTv: TextView
    private lateinit var backImg: ImageView

    private lateinit var bottomLayout: View
    private lateinit var saveTv: TextView

    private lateinit var videoView: ZaoVideoViewV2

    /**
     * Stays null in URL mode, so every share path checks it before use.
     */
    private var checkResult: ActivityCheckResult? = null
    private var videoUrl: String? = null
    private var fromUrl: Boolean = false
    /**
     * Keeps loadVideo from starting the same video twice; pausePlayback clears it so the next
     * onResume loads again.
     */
    private var videoLoaded: Boolean = false
    /**
     * A value of -1 means there is no position to restore; only positive values are used.
     */
    private var playPosition: Long = -1
    /**
     * True between onResume and onPause, so a saved position is applied only while the screen is
     * in front.
     */
    private var resumed2 = false

    /**
     * Set to false when the result page's buttonType is anything other than 1; the save button
     * then starts the share flow instead of downloading.
     */
    private var saveEnabled = true

    /**
     * Set in handleShareModel. onMediaUpdated reads it, so that path has to run after a share
     * model has arrived.
     */
    private lateinit var curShareModel: ShareModel

    private val sharePresenter = SharePresenter(this)
    /**
     * Assigned only in check-result mode. It is used only after requestShareInfo, which needs a
     * non-null checkResult.
     */
    private lateinit var presenter: VideoPreviewPresenter

    /**
     * Assigned in handleShareModel before the verify dialog can start verification, so
     * verifyCallback finds it set.
     */
    private lateinit var shareVerifyDialog: ShareVerifyDialog
    private lateinit var featureVerifyService: VerifyController
    /**
     * A passed verification closes the dialog and fetches share info again, so the next ShareModel
     * decides the next step.
     */
    private val verifyCallback = object : VerifyController.VerifyCallback {
        override fun onVerifyPass() {
            shareVerifyDialog.dismissDialog()

            requestShareInfo()
        }

        override fun onVerifyFail() {}
    }

    companion object {
        fun start(context: Context, checkResult: ActivityCheckResult) {
            val intent = Intent(context, MakeVideoResultActivity::class.java)
            intent.putExtra("key_check_result", checkResult)
            context.startActivity(intent)
        }

        /**
         * Width and height fall back to 0 when read back if the extras are missing.
         */
        fun startWithUrl(context: Context, videoUrl: String, width: Int, height: Int) {
            val intent = Intent(context, MakeVideoResultActivity::class.java)
            intent.putExtra("key_video_url", videoUrl)
            intent.putExtra("key_video_width", width)
            intent.putExtra("key_video_height", height)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_make_video_result

    /**
     * The views bound here are lateinit, and initData and initPresenter use them.
     */
    override fun initListeners() {
        super.initListeners()
        setupStatusBar()

        headerLayout = findViewById(R.id.headerLayout)
        titleTv = findViewById(R.id.titleTv)

        backImg = findViewById(R.id.iv_back)
        videoView = findViewById(R.id.zao_video_view)
        saveTv = findViewById(R.id.saveTv)

        bottomLayout = findViewById(R.id.bottomLayout)

        StatusBarUtil.setStatusBarColor2(this, Color.parseColor("#000000"), 0)
        VideoStatusBarUtil.setLightStatusBar(this, window, true)
    }

    override fun initData() {
        super.initData()
        backImg.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                finish()
            }
        })

        // Three branches: URL mode downloads videoUrl, save mode downloads the result video and
        // logs a save_local event, and share mode fetches share info.
        saveTv.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                if (fromUrl) {
                    // The current time in milliseconds becomes the download's name. result is null
                    // when videoUrl is null, or if downloadVideo itself returns null.
                    var result = videoUrl?.let {
                        ShareHelper.instance.downloadVideo(this@MakeVideoResultActivity, Date().time.toString(), it, SaveCallback(this@MakeVideoResultActivity))
                    }

                    if (result == null) {
                        openUrl("发生错误，请稍后再试")
                    }
                } else if (saveEnabled) {
                    val result = checkResult

                    if (result != null) {
                        ShareHelper.instance.downloadVideo(this@MakeVideoResultActivity,
                                result.videoId, result.url, SaveCallback(this@MakeVideoResultActivity))
                        sharePresenter.logShareDetail(result.videoId, "activity_video", null,
                                "save_local", result.activityId, result.taskId, null)
                    } else {
                        openUrl("发生错误，请稍后再试")
                    }
                } else {

                    requestShareInfo()
                }
            }
        })
        // A tap acts only while playing: when buffering it calls onStart, otherwise onPause3. Taps
        // while stopped do nothing.
        videoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (videoView.isPlaying()) {
                    if (videoView.isBuffering()) {
                        videoView.onStart()
                    } else {
                        videoView.onPause3()
                    }
                }
            }
        })

        videoView.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: Int) {
                when (state) {
                    3 -> {
                    }
                    // State 5 restores the position saved by pausePlayback, and only once.
                    // Example: paused at 12000, then resumed; state 5 calls onProgress(12000) and
                    // resets playPosition to -1.
                    5 -> {
                        // Seek back to the position saved when the activity was paused
                        if (playPosition > 0 && resumed2) {
                            videoView.onProgress(playPosition)
                            playPosition = -1
                        }
                    }
                }
            }
        })

        // The header and save button are hidden during playback and shown again when it ends.
        videoView.addVideoListener(object : ZaoVideoViewV2.VideoViewListener() {
            override fun onPlayStart() {
                headerLayout.visibility = View.GONE
                saveTv.visibility = View.GONE
            }

            override fun onPlayEnd() {
                headerLayout.visibility = View.VISIBLE
                saveTv.visibility = View.VISIBLE
            }
        })
    }

    override fun initPresenter() {
        super.initPresenter()

        // The presence of the URL extra alone selects URL mode; presenter and featureVerifyService
        // are left unassigned in this mode.
        if (intent.hasExtra("key_video_url")) {
            fromUrl = true

            videoUrl = intent.getStringExtra("key_video_url")
            val width = intent.getIntExtra("key_video_width", 0)
            val height = intent.getIntExtra("key_video_height", 0)
            videoView.setVideoSize(width, height)
            loadVideo(videoUrl!!)
            bottomLayout.visibility = View.GONE
            titleTv.setText("合成效果预览")

        } else {
            checkResult = intent.getParcelableExtra("key_check_result")
            val result = checkResult

            // Without a parcelled check result there is nothing to show, so the activity reports
            // the message and finishes at once.
            if (result == null) {
                openUrl("发生错误，请稍后再试")
                finish()
                return
            }

            val resultPage: ResultPage? = result.resultPage

            // With no result page, the layout's title and button text stay, and saveEnabled stays
            // true.
            if (resultPage != null) {
                titleTv.setText(resultPage.title)
                saveTv.setText(resultPage.buttonText)
                saveEnabled = resultPage.buttonType == 1
            }

            videoUrl = result.url
            val videoUrl = result.url
            videoView.setVideoSize(result.width, result.height)
            loadVideo(videoUrl)

            presenter = VideoPreviewPresenter(this, lifecycle)
            featureVerifyService = VerifyController(this, verifyCallback)
        }
    }

    override fun showShareDialog(shareWayType: String, videoId: String?, url: String?) {

    }

    override fun getShareGif(): Gif? {

        return null
    }

    override fun getShareVideo(): Video? {

        return null
    }

    override fun showError(errorMsg: String) {

    }

    override fun getHostActivity(): Activity {
        return this
    }

    /**
     * Lays the content out under a transparent status bar. The header's top margin is then set to
     * the status bar height so it sits below the bar.
     */
    private fun setupStatusBar() {

        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)


        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option

        window.statusBarColor = Color.TRANSPARENT


        setStatusBarDark(true)

        val header = findViewById<View>(R.id.headerLayout)
        var marginLayoutParams = header.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this)
        header.layoutParams = marginLayoutParams
    }

    /**
     * On API 23 and above, true clears the light-status-bar flag and false sets it; the MIUI flag
     * is then set to match.
     */
    private fun setStatusBarDark(isDark: Boolean) {
        if (Build.VERSION.SDK_INT >= 23) {
            val window = window
            val decorView = window.decorView
            if (decorView != null) {
                var vis = decorView.systemUiVisibility
                if (isDark) {
                    vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                decorView.systemUiVisibility = vis
            }
        }
        setStatusBarMode(isDark)
    }

    /**
     * The argument is inverted: a dark request clears MIUI's dark-mode flag, and a light request
     * sets it.
     */
    private fun setStatusBarMode(isDark: Boolean) {
        if (isDark) {

            setMiuiDarkMode(this, false)
        } else {

            setMiuiDarkMode(this, true)
        }
    }

    // MIUI exposes its status bar dark mode flag only through reflection
    private fun setMiuiDarkMode(activity: Activity, isDarkMode: Boolean): Boolean {

        val clazz = activity.window.javaClass
        try {
            var darkModeFlag = 0
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // setExtraFlags takes a value and a mask. The mask is darkModeFlag, so only that bit
            // changes: it is set to darkModeFlag or cleared with 0. A failure is logged and
            // returns false, and callers ignore the result.
            extraFlagField.invoke(activity.window, if (isDarkMode) darkModeFlag else 0, darkModeFlag)
            return true
        } catch (e: Exception) {
            MDLog.printErrStackTrace("ZAO", e)
            return false
        }

    }

    /**
     * An empty URL still marks the video as loaded, so nothing is retried until pausePlayback
     * clears the flag.
     */
    private fun loadVideo(videoUrl: String) {
        if (videoLoaded) return
        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.onError(videoUrl)
        }

        videoLoaded = true
    }

    /**
     * Saves the position before stopping, so the state-5 listener can seek back after onResume
     * reloads the video.
     */
    private fun pausePlayback() {
        playPosition = videoView.getCurrentPlayPosition()
        videoView.onStop2()
        videoLoaded = false
    }


    /**
     * resumed2 is set before loadVideo, so the state-5 seek is allowed. On the first resume,
     * initPresenter has already loaded the video, so the guard skips a second load.
     */
    override fun onResume() {
        super.onResume()
        resumed2 = true
        if (!TextUtils.isEmpty(videoUrl)) {
            loadVideo(videoUrl!!)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed2 = false
        pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.onStop2()
    }


    /**
     * Needs checkResult for the video, task and activity ids. Without it no request is made and a
     * message is shown.
     */
    private fun requestShareInfo() {
        val result = checkResult

        if (result != null) {
            ApiClient.subscribe(ApiClient.createService(ShareApi2::class.java).getShareInfo("share",
                    "activity_video", result.videoId, result.taskId, result.activityId),
                    ShareSubscriber(this, true, this))

            return
        }

        openUrl("视频信息错误，请稍后再试E1")
    }

    /**
     * Throws on a missing result or missing data, so handleShareModel always receives a model. The
     * checkResult!! holds because requestShareInfo subscribes only when checkResult is non-null.
     */
    private class ShareSubscriber(view: MvpCallback, showLoading: Boolean,
                                  private val activity: MakeVideoResultActivity) : BaseSubscriber<ApiResult<ShareModel>>(view, showLoading) {

        override fun onSuccess(result: ApiResult<ShareModel>?) {
            if (result == null) {
                throw Exception("entity is null")
            }

            if (result.data == null) {
                throw Exception("result data is null")
            }

            activity.handleShareModel(activity.checkResult!!.videoId, result.data)
        }
    }

    /**
     * Picks one step, in this order: verification, then strangers, then friends, then the actor
     * dialog. Example: a model that needs verification and also has strangers shows only the
     * verify dialog; the strangers come up in a later model fetched after verification passes.
     */
    private fun handleShareModel(videoId: String, model: ShareModel) {
        curShareModel = model

        if (model.needVerify()) {
            shareVerifyDialog = ShareVerifyDialog()
            shareVerifyDialog.bind(model, object : ShareVerifyDialog.VerifyListener {
                override fun onVerify(shareModel: ShareModel) {
                    // Only the first verify feature entry is used, and it is passed with level
                    // argument 1.
                    val info = shareModel.verifyFeatureInfo[0]
                    featureVerifyService.startVerify(this@MakeVideoResultActivity, 1,
                            info.verifyLevel, info.featureId, info.remoteFaceId,
                            null, info.thumbRaw)
                }
            })
            shareVerifyDialog.showSafely(supportFragmentManager, "shareVerifyDialog")
        } else if (model.hasStranger()) {
            val shareStrangerDialog = PreVideoShareStrangerDialog(model.strangerUsers)
            shareStrangerDialog.showSafely(supportFragmentManager, "shareStrangerDialog")
        } else if (model.needShareFriend()) {
            // A model that asks for a friend share but lists no friends shows a message and no
            // dialog.
            if (model.needShareFriendUsers.isEmpty()) {
                openUrl("好友数据异常，请稍后再试")
                return
            }

            val shareFriendDialog = PreVideoShareFriendDialog(model.needShareFriendUsers, object : PreVideoShareFriendDialog.ShareFriendListener {
                override fun onShare() {
                    // Joins the user ids with commas and no trailing comma; users a, b and c give
                    // "a,b,c".
                    var ids = ""
                    val users = model.needShareFriendUsers
                    for ((index, user) in users.withIndex()) {
                        ids += user.userId
                        if (index != users.size - 1) {
                            ids += ","
                        }
                    }
                    ApiClient.subscribe(ApiClient.createService(ShareApi2::class.java).shareToFriends(ids, videoId), object : BaseSubscriber<ApiResult<Any>>(this@MakeVideoResultActivity, true) {
                        override fun onSuccess(result: ApiResult<Any>?) {
                            // After sharing to friends, share info is fetched again to find the
                            // next step, and an in_app share is logged.
                            requestShareInfo()
                            val result = checkResult
                            if (result != null) {
                                sharePresenter.logShareDetail(result.videoId, "activity_video", null,
                                        "in_app", result.activityId, result.taskId, null)
                            }
                        }
                    })
                }
            })
            shareFriendDialog.showSafely(supportFragmentManager, "shareFriendDialog")
        } else {
            // presenter.loadVideo answers through onMediaUpdated, which opens the actor dialog.
            val result = checkResult
            if (result != null) {
                presenter.loadVideo(result.videoId)
            } else {
                openUrl("发生错误，请稍后再试")
            }
        }
    }

    /**
     * Overwrites the video's id with the check result's, and passes on only faces whose userid is
     * not empty. Example: faces with userids "u1", "" and "u2" give a list of two.
     */
    override fun onMediaUpdated(video: Video) {
        val result = checkResult
        if (result != null) {
            video.videoId = result.videoId
            val shareActorDialog = PreVideoShareActorDialog()
            val faces = video.faces
            val arrayList = ArrayList<FaceInfo>()
            for (faceInfo in faces) {
                if (StringUtils2.isNotEmpty(faceInfo.userid)) {
                    arrayList.add(faceInfo)
                }
            }
            shareActorDialog.setShareDataWithTracking(video, false, arrayList, curShareModel,
                    "activity_video", result.activityId, result.taskId)
            shareActorDialog.showSafely(supportFragmentManager, "shareActorDialog")
        } else {
            openUrl("发生错误，请稍后再试")
        }
    }

    /**
     * While the player reports prepared, back releases it and the activity stays open. Otherwise
     * back behaves as usual.
     */
    override fun onBackPressed() {
        if (videoView.isPrepared()) {
            videoView.onRelease()
            return
        }
        super.onBackPressed()
    }

    /**
     * Holds the host weakly, so a download that outlives the activity does not keep it in memory.
     * Messages and resets on the host are skipped once it is gone, but the success and failure
     * toasts still show.
     */
    class SaveCallback(host: MvpCallback) : ShareHelper.ShareListener {
        private val hostRef: WeakReference<MvpCallback> = WeakReference(host)

        override fun onStart() {
            val host = hostRef.get()
            host?.showMessage(AppDirs.getApplication().getString(R.string.downloading))
        }

        override fun onSuccess(path: String) {
            val host = hostRef.get()
            host?.reset()

            Toaster.showResource(R.string.save_video_success)
        }

        override fun onError(error: Throwable) {
            Toaster.showResource(R.string.save_video_failed)
        }

        override fun onFinish() {
            val host = hostRef.get()
            host?.reset()
        }
    }
}

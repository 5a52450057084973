/*
 * Runs a screen where the user picks faces in a launch-supplied image or clip preview, starts a
 * server-side make task for them, and plays the resulting video with share options. Launch
 * parameters arrive through the intent, set the preview size and the face list, and feed the
 * face-selection dialog; the dialog's choice comes back through onFacesSelected, which either
 * shows the pay dialog or creates a task. Task LiveData from TaskViewModel drives makeState
 * between NORMAL, MAKING and SUCCESS. Each state change first sets makeState and then animates the
 * preview frame, because every size is computed from the current state's heights.
 */
package com.tellavo.zao.myyh.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiException
import com.tellavo.zao.api.ResultObserver
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.statistic.MotuMakeInfo
import com.tellavo.zao.common.statistic.StatisticEvent
import com.tellavo.zao.database.repository.MagicRecentFeatureRepository
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.myyh.bean.FaceRect
import com.tellavo.zao.myyh.bean.MyyhLaunchParams
import com.tellavo.zao.myyh.bean.ShareParams
import com.tellavo.zao.myyh.faceselect.FaceSelectViewModel
import com.tellavo.zao.myyh.faceselect.TaskViewModel
import com.tellavo.zao.payment.presenter.Pay4VipViewModel
import com.tellavo.zao.payment.view.PayForVipFragment
import com.tellavo.zao.payment.view.PaymentChannelItem
import com.tellavo.zao.task.TaskStatus
import com.tellavo.zao.ui.base.QueueStatusActivity
import com.tellavo.zao.ui.photopicker.RecentFeatureHolder
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.installedapp.PackageChecker
import com.tellavo.zao.util.toast.ToastHelper
import com.tellavo.zao.video.view.StatusBarUtil
import com.mm.player.VideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyyhMakeActivity : QueueStatusActivity(), MyyhSelectFaceDialogFragment.SelectFaceListener {
    private val videoView by lazy { findViewById<com.mm.player.VideoView>(R.id.videoView) }
    private val contentLayout by lazy { findViewById<FrameLayout>(R.id.contentLayout) }
    private val previewLayout by lazy { findViewById<FrameLayout>(R.id.previewLayout) }
    private val ivPreview by lazy { findViewById<android.widget.ImageView>(R.id.ivPreview) }
    private val ivBack by lazy { findViewById<View>(R.id.ivBack) }
    private val tvCancel by lazy { findViewById<View>(R.id.tvCancel) }
    private val ivPlayControl by lazy { findViewById<View>(R.id.ivPlayControl) }
    private val maskView by lazy { findViewById<View>(R.id.maskView) }
    private val progressBar by lazy { findViewById<android.widget.ProgressBar>(R.id.progressBar) }
    private val tvMakingDes by lazy { findViewById<android.widget.TextView>(R.id.tvMakingDes) }

    /**
     * Per-state layout sizes. computeContentHeight subtracts panelHeight from the available
     * height, and computePreviewSize subtracts footerHeight from the screen width, so the preview
     * box shrinks or grows whenever makeState changes.
     */
    enum class MakeState(val panelHeight: Int, val footerHeight: Int) {
        NORMAL(ViewUtils.dpToPx(267f), ViewUtils.dpToPx(48f)),

        MAKING(
            ViewUtils.dpToPx(300f),
            ViewUtils.dpToPx(96f)
        ),

        SUCCESS(ViewUtils.dpToPx(172f), ViewUtils.dpToPx(48f))
    }

    companion object Launcher {

        /**
         * Passes the parameters under the "launch_params" key, which initListeners and
         * buildMotuMakeInfo read back with the same key.
         */
        fun start(context: Context, launchParams: MyyhLaunchParams) {
            val intent = Intent(context, MyyhMakeActivity::class.java)
            intent.putExtra("launch_params", launchParams)
            context.startActivity(intent)
        }
    }

    /**
     * Set by the player's state listener; a preview tap toggles playback only while this is true.
     */
    private var videoReady: Boolean = false
    /**
     * Set when task info arrives; the cancel and success tracking events report elapsed time from
     * it.
     */
    private var makeStartTime: Long = 0
    private var selectedFaceCount: Int = 0
    /**
     * Whether the face dialog reported all faces selected, kept for tracking and for ShareParams.
     */
    private var allFaces: Boolean = false
    /**
     * Faces encoded as "left,top,width,height" strings, kept so onQueueRetry and onQueueFree can
     * resend the last selection.
     */
    private var faceRects: List<String> = emptyList()

    private val paymentPresenter: Pay4VipViewModel by viewModels()

    private val resourceProvider: MagicRecentFeatureRepository by lazy {
        MagicRecentFeatureRepository()
    }

    private val extractFaceVM: FaceSelectViewModel by viewModels()
    private val makeViewModel: TaskViewModel by viewModels()

    private var makeState: MakeState = MakeState.NORMAL
    /**
     * Size and top margin the preview frame currently has, or the size it reached when an
     * animation was cancelled; animatePreviewLayout interpolates from these values.
     */
    private var previewWidth: Int = 0
    private var previewHeight: Int = 0
    private var previewTopMargin: Int = 0
    /**
     * The running preview animation, if any; a new animation cancels it so two animators never
     * write the layout params at once.
     */
    private var currentAnimator: ValueAnimator? = null

    /**
     * Pixel size of the source preview from the launch params; only the ratio between the two is
     * used when fitting the frame.
     */
    private var sourceWidth: Int = 0
    private var sourceHeight: Int = 0

    private var mediaUri: Uri? = null
    private lateinit var launchParams: MyyhLaunchParams
    private lateinit var mClip: VideoClip
    private var taskId: String = ""
    private var videoUrl: String = ""
    private var videoId: String = ""
    private var coverUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onPaySuccess receive payment events; onDestroy unregisters.
        EventBus.register(this)
    }


    override fun getLayoutId(): Int = R.layout.activity_myyh_make

    override fun initListeners() {
        super.initListeners()

        // Without launch params the screen closes, and nothing below in this method runs.
        val launchParams = intent?.getParcelableExtra<MyyhLaunchParams>("launch_params")
            ?: run {
                finish()
                return
            }
        this.launchParams = launchParams
        StatusBarUtil.setLightStatusBar(this, window, true)

        mClip = launchParams.clipInfo
        sourceWidth = launchParams.previewWidth
        sourceHeight = launchParams.previewHeight

        videoView.setScaleType(25)
        // The first sizing uses MakeState.NORMAL, because makeState has not changed yet.
        val (finalWidth, finalHeight) = computePreviewSize()
        contentLayout.layoutParams = contentLayout.layoutParams.apply {
            height = computeContentHeight()
        }
        previewLayout.layoutParams =
            (previewLayout.layoutParams as FrameLayout.LayoutParams).apply {
                previewWidth = finalWidth
                previewHeight = finalHeight
                height = previewHeight
                // Equal top and bottom margins centre the preview vertically inside contentLayout.
                previewTopMargin = (computeContentHeight() - finalHeight) / 2
                width = previewWidth
                bottomMargin = previewTopMargin
                topMargin = previewTopMargin
            }

        mediaUri = launchParams.uri
        Glide.with(ivPreview).load(launchParams.uri).into(ivPreview)

        lifecycleScope.launch {
            // If the pay status or its value is null, faces are not stored and the selection
            // dialog is never shown.
            paymentPresenter.refreshPayStatus()?.value?.run {
                val isVip = this.isVip
                // A null remaining free count counts as 0, so a non-VIP user with an unknown count
                // is treated like one with no free makes.
                val restFreeCount = extractFaceVM.refreshRestCount() ?: 0
                extractFaceVM.setAllFaces(launchParams.faceRectList)
                withContext(Dispatchers.Main) {
                    // Preselects every face when the user is VIP, has free makes left, or when
                    // there is only one face.
                    extractFaceVM.setAllSelected(
                        isVip || restFreeCount > 0 || launchParams.faceRectList.size == 1
                    )
                    showSelectFaceDialog()
                }
            }
        }
        EventTracker.trackMotuPickAvatarOpen(launchParams.faceRectList.size)
    }

    override fun initData() {
        super.initData()

        // DebouncedClickListener filters rapid repeated taps before they reach onDebouncedClick.
        ivBack.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                onBackPressed()
            }
        })

        tvCancel.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                EventTracker.trackEvent(
                    "motu_make_cancel",
                    mapOf(
                        "motu_id" to mClip.id,
                        "motu_name" to mClip.title,
                        "use_time" to (System.currentTimeMillis() - makeStartTime).toString(),
                        "avatar_select_count" to selectedFaceCount,
                        "is_all" to if (allFaces) "1" else "0"
                    )
                )
                // The views are reset before the cancel call, so the UI returns to NORMAL and the
                // selection dialog reopens without waiting for the server.
                resetViewsToNormal()
                makeViewModel.cancelTask(taskId)
            }
        })

        // Player state codes are handled by number: 4 and 5 mark the video ready and hide the
        // still preview over it, while 3 and 6 mark it not ready.
        videoView.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: Int) {
                when (state) {
                    3 -> {
                        videoReady = false

                    }

                    4, 5 -> {
                        videoReady = true
                        ivPreview.visibility = View.GONE
                    }

                    6 -> videoReady = false
                    else -> {
                        // do nothing
                    }
                }
            }
        })

        previewLayout.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // Taps only toggle playback once the result video exists and the player reports
                // ready; in other states the tap does nothing.
                if (makeState == MakeState.SUCCESS && videoReady) {
                    if (videoView.isPlaying) {
                        videoView.pause()
                        ivPlayControl.visibility = View.VISIBLE
                    } else {
                        videoView.resume()
                        ivPlayControl.visibility = View.GONE
                    }

                }
            }
        })

        // A created task stores its id, starts status polling through taskCheck and starts the
        // timer. A non-VIP user whose task is already running gets a toast with the remaining free
        // count from taskTimes.
        makeViewModel.getTaskInfo().observe(this, ResultObserver(onSuccess = {
            taskId = it.data!!.taskid
            makeViewModel.taskCheck(it.data!!.taskid)
            makeStartTime = System.currentTimeMillis()
            val isVip = Pay4VipViewModel.payStatusLiveData.value?.isVip
            if (isVip != true && it.data!!.status == TaskStatus.TASK_RUNNING.value) {
                ToastHelper.show(
                    this,
                    "开始云端制作，今日还可免费制作${it.data!!.taskTimes}次"
                )
            }
        }, onError = {
            val exception = it.exception
            if (exception is ApiException) {
                // For these two error codes the server state for this clip is checked; other
                // failures are not handled here.
                if (exception.code == 1005 || exception.code == 1011) {
                    makeViewModel.checkServerState(mClip.id)
                }
            }
        }))

        // Queue information goes to handleQueueInfo in the base queue-status activity.
        makeViewModel.getMakeQueue().observe(this, ResultObserver(onSuccess = {
            handleQueueInfo(it.data!!)
        }))

        // Each status result moves the UI to the matching state. The show* methods return early
        // when already in their state, so repeated polls of the same status only update the
        // progress or wait text.
        makeViewModel.getTaskCheck().observe(this, ResultObserver(onSuccess = {
            if (makeViewModel.isCancelled()) {
                // Results that arrive after the user cancelled are dropped, so a late poll cannot
                // switch the screen back to making or success.
                return@ResultObserver
            }
            val status = it.data!!.status
            when {
                status == TaskStatus.TASK_DONE.value -> {
                    EventTracker.trackEvent(
                        "motu_make_success",
                        mapOf(
                            "motu_id" to mClip.id,
                            "motu_name" to mClip.title,
                            "use_time" to (System.currentTimeMillis() - makeStartTime).toString(),
                            "avatar_select_count" to selectedFaceCount,
                            "is_all" to if (allFaces) "1" else "0"
                        )
                    )
                    // A finished task is expected to carry url, videoid and cover; if any of them
                    // is null, the !! throws.
                    videoUrl = it.data!!.url!!
                    videoId = it.data!!.videoid!!
                    coverUrl = it.data!!.cover!!

                    showMakeSuccessState()
                }
                status == TaskStatus.TASK_RUNNING.value -> {
                    showMakingViewState()
                    showProgress(it.data!!.progress)
                }
                status == TaskStatus.TASK_QUEUE.value -> {
                    showMakingViewState()
                    showQueueWaitText(it.data!!.predictionTimeFormatter)
                }
                status == TaskStatus.TASK_FAIL.value -> {
                    // A failed task returns to NORMAL, which reopens the face dialog so the user
                    // can try again.
                    resetViewsToNormal()
                }
            }
        }, onError = {
            resetViewsToNormal()
            val exception = it.exception
            if (exception is ApiException) {
                if (exception.code == 1005 || exception.code == 1011) {
                    makeViewModel.checkServerState(mClip.id)
                }
            }
        }))
    }

    override fun onResume() {
        super.onResume()
        // Playback is tied to the lifecycle only in SUCCESS, with the play icon shown while
        // paused.
        if (makeState == MakeState.SUCCESS) {
            ivPlayControl.visibility = View.GONE
            videoView.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (makeState == MakeState.SUCCESS) {
            ivPlayControl.visibility = View.VISIBLE
            videoView.pause()
        }
    }


    override fun onFacesSelected(faceRectList: List<FaceRect>) {
        // allSize counts every detected face; when all are selected it is reported instead of the
        // list size. For example, 4 detected faces with all selected report 4 even if the list
        // holds fewer.
        val allSize = extractFaceVM.allFaces.value?.size ?: 0
        val isAllSelected = extractFaceVM.isAllSelected()
        val selectCount = if (isAllSelected) {
            allSize
        } else {
            faceRectList.size
        }
        EventTracker.trackMotuPickAvatarMake(
            allSize,
            selectCount,
            isAllSelected
        )

        selectedFaceCount = selectCount
        allFaces = isAllSelected
        val isVip = Pay4VipViewModel.payStatusLiveData.value?.isVip
        val restCount = extractFaceVM.restCount.value ?: 0
        // The pay dialog appears only for more than one face, an explicit non-VIP status (isVip ==
        // false, so an unknown status does not block) and no free makes left. Example: 3 faces,
        // non-VIP, restCount 0 → pay dialog; 1 face → task created.
        if (faceRectList.size > 1 && isVip == false && restCount <= 0) {
            showPayDialog()
        } else {
            // While a task is already making, a new selection creates no second task.
            if (makeState != MakeState.MAKING) {
                EventTracker.trackEvent(
                    "motu_make_start",
                    mapOf(
                        "motu_id" to mClip.id,
                        "motu_name" to mClip.title
                    )
                )

                // Each face becomes a comma-joined string of its rectangle, e.g. left 10, top 20,
                // width 100, height 120 → "10,20,100,120".
                faceRects = faceRectList.map {
                    "${it.left},${it.top},${it.width},${it.height}"
                }
                makeViewModel.createTask(
                    launchParams.guid,
                    mClip.id,
                    faceRects,
                    false
                )
            }
        }
    }

    private fun showSelectFaceDialog() {
        // The dialog is found again by this tag in hideSelectFaceDialog, so both must use the same
        // string.
        val dialogFragment = MyyhSelectFaceDialogFragment.newInstance()
        dialogFragment.showSafely(
            supportFragmentManager,
            "tag_myyh_select_face"
        )
    }

    private fun hideSelectFaceDialog() {
        (supportFragmentManager.findFragmentByTag("tag_myyh_select_face") as? MyyhSelectFaceDialogFragment)?.dismiss()
    }

    private fun resetViewsToNormal() {
        // Already NORMAL means nothing to undo; the guard also keeps the selection dialog from
        // being shown twice.
        if (makeState == MakeState.NORMAL) {
            return
        }
        ivBack.visibility = View.VISIBLE
        tvCancel.visibility = View.GONE
        ivPreview.visibility = View.VISIBLE
        // The mask is faded out only when leaving MAKING; SUCCESS has already hidden it.
        if (makeState == MakeState.MAKING) {
            val anim = ObjectAnimator.ofInt(
                maskView, "backgroundColor", Color.parseColor("#80000000"), Color.parseColor(
                    "#00000000"
                )
            ).apply {
                duration = 250
                interpolator = DecelerateInterpolator()
                setEvaluator(ArgbEvaluator())
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        maskView.visibility = View.GONE
                    }
                })
            }
            anim.start()
        }
        videoView.visibility = View.GONE
        progressBar.visibility = View.GONE
        tvMakingDes.visibility = View.GONE
        // makeState must change before animatePreviewLayout, which computes the target size from
        // the NORMAL heights.
        makeState = MakeState.NORMAL
        // The face dialog reopens only when the shrink animation finishes; a cancelled animation
        // skips it.
        animatePreviewLayout {
            showSelectFaceDialog()
        }
    }

    private fun showMakingViewState() {
        // Repeated RUNNING or QUEUE polls land here; the guard keeps them from restarting the mask
        // fade and the resize.
        if (makeState == MakeState.MAKING) {
            return
        }
        hideSelectFaceDialog()
        ivBack.visibility = View.GONE
        tvCancel.visibility = View.VISIBLE

        ivPreview.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        // The mask fades from transparent to half-opaque black over 250 ms; ArgbEvaluator blends
        // the colour channels instead of the raw int values.
        val anim = ObjectAnimator.ofInt(
            maskView,
            "backgroundColor",
            Color.parseColor("#00000000"),
            Color.parseColor("#80000000")
        ).apply {
            duration = 250
            interpolator = DecelerateInterpolator()
            setEvaluator(ArgbEvaluator())
        }
        anim.start()
        videoView.visibility = View.GONE
        makeState = MakeState.MAKING
        // The progress bar and text appear only after the frame has resized to the MAKING size.
        animatePreviewLayout {
            progressBar.visibility = View.VISIBLE
            tvMakingDes.visibility = View.VISIBLE
        }
    }

    private fun showProgress(progress: Int) {
        progressBar.progress = progress
        tvMakingDes.text = "视频正在处理中..."
        // Progress shows the bar, while the queue text in showQueueWaitText hides it, so the bar
        // is visible only while the task is running.
        progressBar.visibility = View.VISIBLE
    }

    private fun showQueueWaitText(waitTime: String) {
        tvMakingDes.text = "排队制作中...\n预计需要等待$waitTime"
        progressBar.visibility = View.GONE
    }

    private fun showMakeSuccessState() {
        // The guard stops repeated DONE polls from re-recording use and reopening the share
        // dialog.
        if (makeState == MakeState.SUCCESS) {
            return
        }
        // Recording the use runs on the IO dispatcher; a non-null result is posted on the default
        // greenrobot bus as a RecentFeatureHolder.
        lifecycleScope.launch(Dispatchers.IO) {
            val rf = resourceProvider.recordUse(mediaUri)
            rf?.let {
                org.greenrobot.eventbus.EventBus.getDefault().post(RecentFeatureHolder(it))
            }
        }
        hideSelectFaceDialog()

        // Share targets depend on installed apps: two WeChat entries if WeChat is present, QQ if
        // present, and system share and save-to-local in every case.
        val shareWayList = ArrayList<ShareWayModel>()
        if (PackageChecker.isWeChatInstalled(this)) {
            shareWayList.add(ShareWayModel("weixin"))
            shareWayList.add(ShareWayModel("weixin_friend"))
        }
        if (PackageChecker.isQqInstalled(this)) {
            shareWayList.add(ShareWayModel("qq"))
        }
        shareWayList.add(ShareWayModel("system"))
        shareWayList.add(ShareWayModel("save_local"))
        val shareParams = ShareParams(
            shareWayList, mClip.id, mClip.title,
            coverUrl, videoUrl, videoId, taskId, selectedFaceCount, allFaces
        )
        showShareDialog(shareParams)

        ivBack.visibility = View.VISIBLE
        tvCancel.visibility = View.GONE
        maskView.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        tvMakingDes.visibility = View.GONE
        makeState = MakeState.SUCCESS
        // The result video starts playing only after the frame has reached the SUCCESS size.
        animatePreviewLayout {
            videoView.play(videoUrl)
        }
    }

    private fun showShareDialog(shareParams: ShareParams) {
        val shareDialogFragment = MagicShareDialogFragment.newInstance(shareParams)
        shareDialogFragment.showSafely(supportFragmentManager, "tag_myyh_share")
    }

    private fun animatePreviewLayout(onEnd: (() -> Unit)?) {
        // Cancelling first triggers that animator's onAnimationCancel, which stores the frame's
        // current size, so this animation starts from where the last one stopped.
        currentAnimator?.cancel()
        var cancelled = false
        val (toWidth, toHeight) = computePreviewSize()
        val toMargin = (computeContentHeight() - toHeight) / 2
        // The animator counts 0 to 250 over 250 ms, and each value divided by 250 gives the
        // fraction of the way from the stored size to the target.
        val animator = ValueAnimator.ofInt(0, 250)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250
        animator.addUpdateListener {
            val progress = it.animatedValue as Int
            val progressRate = progress.toFloat() / 250
            // Linear blend per frame: from previewWidth 600 to toWidth 900 at value 125 (rate
            // 0.5), the width is 600 + 300 × 0.5 = 750.
            val frameWidth = previewWidth + (toWidth - previewWidth) * progressRate
            val frameHeight = previewHeight + (toHeight - previewHeight) * progressRate
            val frameMarginTop = previewTopMargin + (toMargin - previewTopMargin) * progressRate
            previewLayout.layoutParams =
                (previewLayout.layoutParams as FrameLayout.LayoutParams).apply {
                    width = frameWidth.toInt()
                    height = frameHeight.toInt()
                    bottomMargin = frameMarginTop.toInt()
                    topMargin = frameMarginTop.toInt()
                }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // When the preview grows, contentLayout takes its new height first so the bigger
                // frame has room; when it shrinks, the content height changes only at the end.
                if (toHeight > previewHeight) {
                    contentLayout.layoutParams = contentLayout.layoutParams.apply {
                        height = computeContentHeight()
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                // This flag belongs to this call only, so a cancelled run never overwrites the
                // size saved by the cancel handler and never runs onEnd.
                if (cancelled) {
                    return
                }
                contentLayout.layoutParams = contentLayout.layoutParams.apply {
                    height = computeContentHeight()
                }
                // The stored size is updated when the animation ends or is cancelled, so the next
                // animation starts from the size reached.
                previewWidth = toWidth
                previewHeight = toHeight
                previewTopMargin = toMargin

                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator?) {
                cancelled = true
                val lp = previewLayout.layoutParams as FrameLayout.LayoutParams
                previewWidth = lp.width
                previewHeight = lp.height
                previewTopMargin = lp.topMargin
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
        animator.start()
        currentAnimator = animator
    }

    /**
     * Fits the source aspect ratio into a box of screen width minus the state's footerHeight by
     * content height minus 20 dp. The longer source side fills its side of the box first, and the
     * other side scales to keep the ratio. Example: source 1920×1080, box width 936 px → height
     * 0.5625 × 936 = 526, as long as that fits the box height.
     */
    private fun computePreviewSize(): Pair<Int, Int> {
        var preferHeight = computeContentHeight() - ViewUtils.dpToPx(20f)
        var preferWidth: Int = ViewUtils.getScreenWidth() - this.makeState.footerHeight

        if (sourceWidth > sourceHeight) {
            preferWidth = ViewUtils.getScreenWidth() - this.makeState.footerHeight
            preferHeight =
                (1f * sourceHeight / sourceWidth * preferWidth).toInt()
            // If the landscape height overflows the box, the height is set to the box limit and
            // the width is recomputed from the ratio.
            if (preferHeight > computeContentHeight() - ViewUtils.dpToPx(20f)) {
                preferHeight = computeContentHeight() - ViewUtils.dpToPx(20f)
                preferWidth = (1f * sourceWidth / sourceHeight * preferHeight).toInt()
            }
        } else if (sourceHeight > sourceWidth) {
            preferWidth = (1f * sourceWidth / sourceHeight * preferHeight).toInt()
            // For portrait sources the width comes from the full box height; if that is too wide,
            // the width is capped and the height rescaled.
            if (preferWidth > ViewUtils.getScreenWidth() - this.makeState.footerHeight) {
                preferWidth = ViewUtils.getScreenWidth() - this.makeState.footerHeight
                preferHeight =
                    (1f * sourceHeight / sourceWidth * preferWidth).toInt()
            }
        } else {
            // Square sources, including a 0×0 source, take the full box width for both sides.
            preferWidth = ViewUtils.getScreenWidth() - this.makeState.footerHeight
            preferHeight = preferWidth
        }

        return Pair(preferWidth, preferHeight)
    }

    /**
     * Subtracts the default action-bar height and the current state's panelHeight from the screen
     * content height, so the result changes with makeState.
     */
    private fun computeContentHeight(): Int {
        return ViewUtils.getContentHeight(this) -
                this.resources.getDimension(R.dimen.abc_action_bar_default_height_material)
                    .toInt() - this.makeState.panelHeight
    }

    private fun showPayDialog() {
        // Nothing is shown if the intent no longer carries the launch params.
        buildMotuMakeInfo()?.apply {
            PayForVipFragment.show(this, supportFragmentManager, "tag_pay")
        }
    }

    /**
     * Sends the same guid, clip and stored faces again, with true as the final createTask
     * argument; onQueueFree sends false.
     */
    override fun onQueueRetry() {
        this.makeViewModel.createTask(
            launchParams.guid,
            mClip.id,
            faceRects,
            true
        )
    }

    override fun onQueueFree() {
        this.makeViewModel.createTask(
            launchParams.guid,
            mClip.id,
            faceRects,
            false
        )
    }

    /**
     * Rebuilds the clip id, title and face count from the intent each time instead of using the
     * launchParams field.
     */
    private fun buildMotuMakeInfo(): MotuMakeInfo? {
        return intent?.getParcelableExtra<MyyhLaunchParams>("launch_params")
            ?.run {
                MotuMakeInfo(
                    clipInfo.id,
                    clipInfo.title,
                    faceRectList.size
                )
            }
    }

    /**
     * Delivered on the main thread through the EventBus registration made in onCreate; it only
     * records the purchase for tracking.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(paymentChannelItem: PaymentChannelItem) {
        buildMotuMakeInfo()?.apply {
            EventTracker.trackPaymentSuccess(
                StatisticEvent.MAKE,
                motuId,
                motuName,
                avatarCount,
                paymentChannelItem.productId
            )
        }

    }

    override fun onDestroy() {
        // Stopping the animator first prevents its listeners from touching layout params or
        // showing dialogs after destruction.
        currentAnimator?.cancel()
        maskView.clearAnimation()
        // A task still making is cancelled on the server when the screen goes away; finished or
        // reset tasks are left alone.
        if (makeState == MakeState.MAKING) {
            makeViewModel.cancelTask(taskId)
        }
        videoView.stop()
        EventBus.unregister(this)
        super.onDestroy()
    }
}

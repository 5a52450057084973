/*
 * Bottom-sheet share dialog for a video that, in actor mode, can also invite friends to act in it.
 * The caller must call setShareData or setShareDataWithTracking before the dialog builds its
 * views, because initViews, onDialogReady and every share handler read those lateinit fields. In
 * actor mode, initViews collapses the code row and description behind negative margins after the
 * first layout. The switch then animates them open or closed and toggles expanded, which is passed
 * to each presenter share call. Recent chat partners are loaded off the main thread into a row
 * where a tap sends the video straight to that user.
 */
package com.tellavo.zao.ui.share.dialog

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.models.FaceInfo
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.im.ShareUserModel
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.adapter2.ShareUserAdapter
import com.tellavo.zao.ui.share.adapter.FaceAdapter
import com.tellavo.zao.ui.share.adapter.ShareWayAdapter
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.toast.Toaster
import com.mm.util.StringUtils2
import com.suke.widget.SwitchButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the MvpCallback handed to BaseSubscriber for the per-user share requests.
 */
class PreVideoShareActorDialog : BaseShareDialog(), MvpCallback {
    private lateinit var video: Video
    private var actorMode = false
    private lateinit var actorFaces: List<FaceInfo>
    private lateinit var shareModel: ShareModel
    /**
     * Tracking values passed to the presenter share and log calls; these defaults hold when only
     * setShareData is used.
     */
    private var source = "video_mp4"
    private var activityId = ""
    private var taskId = ""

    private lateinit var shareUserRv: RecyclerView
    private lateinit var actorUserRv: RecyclerView
    private lateinit var shareRv: RecyclerView
    private lateinit var shareTitleTv: TextView
    private lateinit var shareCodeTv: TextView
    private lateinit var actorBtn: SwitchButton
    lateinit var shareCodeLayout: LinearLayout
    lateinit var shareWayDescTv: TextView
    private lateinit var shareUserAdapter: ShareUserAdapter
    private lateinit var actorUserAdapter: FaceAdapter
    lateinit var infoLayout: LinearLayout
    lateinit var bottomLineView: View
    lateinit var bottomLayout: FrameLayout
    lateinit var shareUserEmptyTv: TextView

    /**
     * Measured heights that the collapse offsets and both animations run between; outside actor
     * mode they stay 0, so the margin animators run from 0 to 0.
     */
    private var infoLayoutHeight = 0
    private var wayDescHeight = 0
    /**
     * True while the actor switch is on; sent with each shareByPlatform call.
     */
    private var expanded: Boolean = false
    /**
     * Set by loadShareUsers; when false the empty-state text fades against the actor faces.
     */
    private var hasShareUsers = false
    /**
     * Holds the session-load subscription so onDestroyView can cancel it.
     */
    private val disposables = CompositeDisposable()

    companion object

    /**
     * Must run before the views are built; leaves source, activityId and taskId at their defaults.
     */
    fun setShareData(
        video: Video,
        actorMode: Boolean,
        actorFaces: List<FaceInfo>,
        shareModel: ShareModel
    ) {
        this.video = video
        this.actorMode = actorMode
        this.actorFaces = actorFaces
        this.shareModel = shareModel
    }

    /**
     * Same as setShareData, but also replaces the three tracking values used in later presenter
     * calls.
     */
    fun setShareDataWithTracking(
        video: Video,
        actorMode: Boolean,
        actorFaces: List<FaceInfo>,
        shareModel: ShareModel,
        source: String,
        activityId: String,
        taskId: String
    ) {
        this.video = video
        this.actorMode = actorMode
        this.actorFaces = actorFaces
        this.shareModel = shareModel
        this.source = source
        this.activityId = activityId
        this.taskId = taskId
    }

    override fun getShareVideo(): Video = video

    override fun getPeekHeight(): Int = ViewUtils.getScreenHeight()

    /**
     * Binds views and makes all three lists scroll horizontally; actorMode must already be set
     * here, since it picks the layout branch below.
     */
    override fun initViews() {
        shareUserRv = findView(R.id.shareUserRv) as RecyclerView
        shareUserRv.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        actorUserRv = findView(R.id.actorFaceRv) as RecyclerView
        actorUserRv.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        shareRv = findView(R.id.shareRv) as RecyclerView
        shareRv.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        shareCodeTv = findView(R.id.shareCodeTv) as TextView
        actorBtn = findView(R.id.actorBtn) as SwitchButton
        shareCodeLayout = findView(R.id.shareCodeLayout) as LinearLayout
        shareWayDescTv = findView(R.id.shareWayDescTv) as TextView
        infoLayout = findView(R.id.infoLayout) as LinearLayout
        shareTitleTv = findView(R.id.shareTitleTv) as TextView
        bottomLineView = findView(R.id.bottomLineView)
        bottomLayout = findView(R.id.bottomLayout) as FrameLayout
        shareUserEmptyTv = findView(R.id.shareUserEmptyTv) as TextView

        if (actorMode) {
            // Heights are only known after layout, so measuring waits for the first global layout
            // and removes the listener so it runs once.
            infoLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    infoLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)

                    // The info block is offset by the code row's height, e.g. a 120 px row gives a
                    // bottom margin of -120, which animateShowShare later runs back to 0.
                    infoLayoutHeight = shareCodeLayout.height
                    var params = infoLayout.layoutParams as RelativeLayout.LayoutParams
                    params.setMargins(0, 0, 0, -infoLayoutHeight)
                    infoLayout.layoutParams = params

                    // The description collapses by its own height the same way and starts fully
                    // transparent.
                    wayDescHeight = shareWayDescTv.height
                    val descParams = shareWayDescTv.layoutParams as LinearLayout.LayoutParams
                    descParams.setMargins(0, 0, 0, -wayDescHeight)
                    shareWayDescTv.layoutParams = descParams
                    shareWayDescTv.alpha = 0f
                    bottomLineView.visibility = View.GONE
                }

            })
            bottomLayout.visibility = View.VISIBLE
        } else {
            // Outside actor mode the code row, description and bottom area are hidden, so the
            // switch animations have nothing to reveal.
            shareWayDescTv.visibility = View.GONE
            shareCodeLayout.visibility = View.GONE
            bottomLayout.visibility = View.GONE
        }
    }

    override fun onDialogReady() {
        super.onDialogReady()
        // The code row shows only in actor mode with a non-empty share code; otherwise it stays
        // hidden even though initViews measured it.
        if (actorMode && shareModel.shareCode != null && !StringUtils2.isEmpty(shareModel.shareCode.content)) {
            shareCodeLayout.visibility = View.VISIBLE
            shareCodeTv.text = ("复制合演代码 " + shareModel.shareCode.content)
        } else {
            shareCodeLayout.visibility = View.GONE
        }
        // Runs asynchronously, so the user list may arrive after the share-way and face lists
        // below are set.
        loadShareUsers()
        shareRv.adapter = ShareWayAdapter(shareModel.shareWays, object : ShareWayAdapter.OnShareWayClickListener {
            override fun onShareWayClick(shareWayModel: ShareWayModel) {
                shareByWay(shareWayModel)
            }
        })
        // actorFaces is only read in actor mode, yet as a lateinit it must still have been set.
        if (actorMode) {
            actorUserAdapter = FaceAdapter(actorFaces)
            actorUserRv.adapter = actorUserAdapter
        }
    }

    override fun onViewCreatedExtra() {
        super.onViewCreatedExtra()
        actorBtn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                animateShowShare()
            } else {
                animateHideShare()
            }
        }
        shareCodeTv.setOnClickListener {
            // Copying the code is reported as the copy_code platform together with the current
            // expanded state.
            presenter.shareByPlatform(video.videoId, source, "copy_code", expanded, activityId, taskId, null)
        }
    }

    /**
     * Expands the invite view. Three 200 ms animators run together, moving both margins from their
     * negative heights to 0 and fading the description and faces in.
     */
    private fun animateShowShare() {
        expanded = true
        ObjectAnimator.ofInt(-infoLayoutHeight, 0).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                var params = infoLayout.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0, 0, 0, value)
                infoLayout.layoutParams = params
            }
            duration = 200
            start()
        }
        ObjectAnimator.ofInt(-wayDescHeight, 0).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                val params = shareWayDescTv.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, value)
                shareWayDescTv.layoutParams = params
            }
            duration = 200
            start()
        }
        ObjectAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val alpha = it.animatedValue as Float
                shareWayDescTv.alpha = alpha
                actorUserRv.alpha = alpha
                // The user row is hidden rather than faded once the fade passes 0.3; the
                // visibility check makes this happen only once per run.
                if (alpha > 0.3 && shareUserRv.visibility == View.VISIBLE) {
                    shareUserRv.visibility = View.GONE
                }
                // With no users, the empty text fades out as the faces fade in, e.g. it sits at
                // 0.7 when the fade is at 0.3.
                if (!hasShareUsers) shareUserEmptyTv.alpha = 1 - alpha
            }
            duration = 200
            start()
        }
        // Title and colour switch to the invite state; the switch-off path restores them.
        shareTitleTv.text = "邀请朋友来演"
        shareTitleTv.setTextColor(context!!.resources.getColor(R.color.share_video_tv))
        bottomLineView.visibility = View.VISIBLE
    }

    /**
     * Reverse of animateShowShare: the margins run back to their negative heights and the
     * description and faces fade out while the user row fades back in.
     */
    private fun animateHideShare() {
        expanded = false
        ObjectAnimator.ofInt(0, -infoLayoutHeight).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                var params = infoLayout.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0, 0, 0, value)
                infoLayout.layoutParams = params
            }
            duration = 200
            start()
        }
        ObjectAnimator.ofInt(0, -wayDescHeight).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                val params = shareWayDescTv.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, value)
                shareWayDescTv.layoutParams = params
            }
            duration = 200
            start()
        }
        ObjectAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                val alpha = it.animatedValue as Float
                shareWayDescTv.alpha = alpha
                actorUserRv.alpha = alpha
                shareUserRv.alpha = 1 - alpha
                if (!hasShareUsers) shareUserEmptyTv.alpha = 1 - alpha
            }
            duration = 200
            start()
        }
        // Made visible at once so its fade from 0 to 1 can be seen, since the show animation set
        // it to GONE.
        shareUserRv.visibility = View.VISIBLE

        shareTitleTv.text = "分享"
        shareTitleTv.setTextColor(context!!.resources.getColor(R.color.bg_black))
        bottomLineView.visibility = View.GONE

    }

    /**
     * Reads sessions on the io scheduler, maps them with SessionMapper and handles the list on the
     * main thread.
     */
    private fun loadShareUsers() {
        disposables.add(Observable.create(SessionLoader)
                .subscribeOn(Schedulers.io())
                .map(SessionMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // An empty list only shows the empty text; no adapter is attached.
                    if (it.size == 0) {
                        hasShareUsers = false
                        shareUserEmptyTv.visibility = View.VISIBLE
                    } else {
                        hasShareUsers = true
                        shareUserAdapter = ShareUserAdapter(it)
                        shareUserRv.adapter = shareUserAdapter
                        shareUserAdapter.setListener(object : ShareUserAdapter.OnShareUserClickListener {
                            override fun onItemClick(position: Int, model: ShareUserModel?) {
                                // The item status is -1 while the request runs, 1 on success and 0
                                // on failure. Each change is followed by notifyItemChanged(position).
                                model?.status = -1
                                shareUserAdapter.notifyItemChanged(position)
                                EventTracker.trackShare("in_app", "zao_video", video.clipId, video.videoId, video.title, actorMode)
                                // The target user comes from the loaded list at the tapped
                                // position, the same list the adapter displays.
                                ApiClient.subscribe(ApiClient.createService(ShareApi2::class.java)
                                        .shareVideoToUser(it[position].userId, video.videoId), object : BaseSubscriber<ApiResult<Any>>(this@PreVideoShareActorDialog, true) {
                                    override fun onSuccess(t: ApiResult<Any>) {
                                        // it is the loaded list captured from the outer lambda, so
                                        // position indexes it directly.
                                        it[position].status = 1
                                        shareUserAdapter.notifyItemChanged(position)
                                        presenter.logShareDetail(video.videoId, source, null, "in_app", activityId, taskId, null)
                                    }

                                    override fun onFailure(code: Int, errorMessage: String, errorDialog: DialogInfo?) {
                                        openUrl(errorMessage)
                                        it[position].status = 0
                                        shareUserAdapter.notifyItemChanged(position)
                                    }

                                })
                            }
                        })
                    }
                }, Consumer { throwable ->
                    hasShareUsers = false
                    // Errors are logged and the row is left without an adapter.
                    ZaoLog.logException("PreVideoShareActorDialog", throwable)
                }))
    }

    /**
     * Tracks the click first. Each known type is routed to the presenter under the same name as
     * its platform, while save_local downloads the file instead; any other type is only tracked.
     */
    private fun shareByWay(model: ShareWayModel) {
        EventTracker.trackShare(model.type, "zao_video", video.clipId, video.videoId, video.title, actorMode)
        when (model.type) {
            "weixin" -> presenter.shareByPlatform(video.videoId, source, "weixin", expanded, activityId, taskId, null)
            "weixin_friend" -> presenter.shareByPlatform(video.videoId, source, "weixin_friend", expanded, activityId, taskId, null)
            "weibo" -> presenter.shareByPlatform(video.videoId, source, "weibo", expanded, activityId, taskId, null)
            "qq" -> presenter.shareByPlatform(video.videoId, source, "qq", expanded, activityId, taskId, null)
            "qzone" -> presenter.shareByPlatform(video.videoId, source, "qzone", expanded, activityId, taskId, null)
            "copy_link" -> presenter.shareByPlatform(video.videoId, source, "copy_link", expanded, activityId, taskId, null)
            "save_local" -> presenter.downloadVideo(video, object : SharePresenter.PathCallback {
                override fun onFailure() {

                }

                // After a save the dialog closes before the share detail is logged, passing an
                // empty string where in-app shares pass null.
                override fun onPathReady(path: String) {
                    Toaster.showResource(R.string.save_video_success)
                    dismiss()
                    presenter.logShareDetail(video.videoId, source, "", "save_local", activityId, taskId, null)
                }

            })
        }
    }

    override fun onDestroyView() {
        // Cleared before super so a late session result cannot reach views being torn down.
        disposables.clear()
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int = R.layout.dialog_pre_video_share_actor
}

/*
 * Shows a material clip for face swapping and drives the make flow. The activity opens with a clip
 * id or a join code, asks MakeVideoPresenterImpl to load the clip, and binds it in onClipLoaded,
 * which fills the face list, labels and video. Faces are replaced through a picker whose result
 * returns in onActivityResult; updateMakeButton restyles the make button from that state, and
 * buildFaceArray and submitFaceIds read the same clip faces when making. Rx requests share one
 * CompositeDisposable that onDestroy disposes, and the paused flag links onPause and onResume so
 * playback is released and reloaded.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.common.view.MakeQueueFailDialogFragment
import com.tellavo.zao.common.widget.FlowTagLayout
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.db.MakeVideoFeature
import com.tellavo.zao.models.upload.MakeModel
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog
import com.tellavo.zao.ui.share.dialog.VideoClipShareDialog
import com.tellavo.zao.video.presenter.MakeVideoPresenterImpl
import com.tellavo.zao.videoplayer.ZaoVideoView
import com.growingio.android.sdk.autoburry.VdsAgent

import core.common.app.api.ApiException
import core.common.app.api.service.ClipService
import core.common.app.api.service.ServiceFactory
import core.common.app.account.AccountManager
import core.common.app.helper.EventBusHelper
import core.common.app.helper.PlayHistoryHelper
import core.common.app.model.db.dao.MakeVideoFeatureDaoImpl
import core.common.app.notify.MakeNotifier
import core.common.app.ui.base.BaseActivity
import core.common.app.ui.base.dialog.loading.LoadingDialogHelper
import core.common.app.util.AppHelper
import core.common.app.util.MemoryStore
import core.common.app.video.adapter.FaceAdapter
import core.common.app.video.adapter.LabelTagBinder
import core.common.app.video.contract.MakeVideoPresenter
import core.common.app.video.contract.MakeVideoView
import core.common.app.video.listener.ClipCompleteAction
import core.common.app.video.listener.ClipErrorAction
import core.common.app.video.listener.ClipSuccessAction
import core.common.app.video.listener.CopyrightClickListener
import core.common.app.video.listener.FaceItemClickListener
import core.common.app.video.listener.FaceListCompleteAction
import core.common.app.video.listener.FaceListErrorAction
import core.common.app.video.listener.FaceListSource
import core.common.app.video.listener.FaceListSuccessAction
import core.common.app.video.listener.MakeClickListener
import core.common.app.video.listener.QueueFailCallback
import core.common.app.video.listener.ReportClickListener
import core.common.app.video.listener.ShareClickListener
import core.text.util.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray

/**
 * description: 创建图片制作视频界面
 */
class MakeVideoActivity : BaseActivity(), MakeVideoView {

    private lateinit var videoView: ZaoVideoView
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: FaceAdapter
    lateinit var makeBtn: TextView
    lateinit var linReport: LinearLayout
    private lateinit var shareLayout: LinearLayout
    /**
     * Created in onCreate after initViews; its loadClip or loadByJoinCode answer arrives through
     * onClipLoaded.
     */
    lateinit var presenter: MakeVideoPresenter
    /**
     * Null until onClipLoaded binds a clip with a non-empty id; most actions check it or return
     * early while it is null.
     */
    private var clip: VideoClip? = null
    /**
     * Index in the face list of the face being replaced; onActivityResult writes the picked face
     * back to this index.
     */
    var position = 0

    private lateinit var loadingView: LoadingView
    private var joinCode: String = ""
    /**
     * Comes from the intent extra, or on the join-code path from the loaded clip in onClipLoaded;
     * requestClipVideo refuses to run while it is empty.
     */
    var clipId: String = ""
    private var title: String = ""

    /**
     * Filled from the statics_source extras and left empty when those extras are absent.
     */
    var statusSourceType = ""
    var statusSourceData = ""

    companion object Launcher {
        private const val TAG = "MakeVideoActivity"

        // extra 存放当前素材的clipId
        fun start(activity: Activity, clipId: String) {
            val intent = Intent(activity, MakeVideoActivity::class.java)
            intent.putExtra("extra_clip_id", clipId)
            activity.startActivityForResult(intent, 273)
        }

        @JvmStatic
        fun startWithSource(activity: Activity, clipId: String, sourceType: String, statuData: String?) {
            val intent = Intent(activity, MakeVideoActivity::class.java)
            intent.putExtra("extra_clip_id", clipId)
            intent.putExtra("statics_source_type", sourceType)
            // The data extra is written only when non-null, so onCreate's hasExtra check leaves
            // statusSourceData empty otherwise.
            statuData?.apply {
                intent.putExtra("statics_source_data", statuData)
            }
            activity.startActivityForResult(intent, 273)
        }

        /**
         * Started without a result and without a clip id, so onCreate takes the join-code branch,
         * with the source type set to together.
         */
        fun startTogether(context: Context, joinCode: String) {
            val intent = Intent(context, MakeVideoActivity::class.java)
            intent.putExtra("statics_source_type", "together")
            intent.putExtra("extra_join_code", joinCode)
            context.startActivity(intent)
        }
    }

    /**
     * Returns whether any face has been replaced and restyles the make button to match. If the
     * clip or its face list is null, the button is left as it is and false is returned. Example:
     * faces [unchanged, changed] stop the loop at the second face, give the primary background
     * with white text and return true.
     */
    fun updateMakeButton(): Boolean {
        var hasChangeFace = false
        clip?.faces?.apply {
            // 判断当前是否有更换过面孔，有的话制作按钮可用，否则灰色
            for (face in this) {
                if (face.hasChangeFace()) {
                    hasChangeFace = true
                    break
                }
            }
            if (hasChangeFace) {
                makeBtn.setBackgroundResource(R.drawable.bg_corner_primary_4_selector)
                makeBtn.setTextColor(mContext.resources.getColor(R.color.white))
            } else {
                makeBtn.setBackgroundResource(R.drawable.make_btn_bg_disable)
                makeBtn.setTextColor(mContext.resources.getColor(R.color.colorDot))
            }
        }
        return hasChangeFace
    }

    var shareDialog: VideoClipShareDialog? = null

    /**
     * Builds the face parameters for a make request. Join faces use their own id and featureId;
     * replaced faces use the chosen media's featureId, plus its remoteid when that is non-empty
     * and differs from the current user id. Untouched faces are skipped, and a replaced face
     * without media only raises a toast, so the array can be shorter than the face list. Example:
     * one join face, one face replaced with another owner's media and one untouched face give two
     * entries, the second carrying the remoteid.
     */
    fun buildFaceArray(): JSONArray {
        val faceArray = JSONArray()
        for (face in clip!!.faces!!) {
            if (face.isJoinFace()) {
                val faceJson = AppHelper.faceParam(face.id, face.featureId)
                faceArray.put(faceJson)
            } else if (face.hasChangeFace()) {
                val mediaDb = face.featureMedia
                if (mediaDb != null) {
                    val faceJson = if (!TextUtils.isEmpty(mediaDb.remoteid) && (mediaDb.remoteid != AccountManager.instance().userId)) {
                        AppHelper.faceParam(face.id, mediaDb.featureId, mediaDb.remoteid)
                    } else {
                        AppHelper.faceParam(face.id, mediaDb.featureId)
                    }
                    faceArray.put(faceJson)
                } else {
                    showToast("制作信息出错")
                }
            }
        }
        return faceArray
    }

    /**
     * Set by onPause and cleared by resumeVideo; while it is true loadVideo sets no data source.
     */
    private var paused = false
    /**
     * Shown by submitFaceIds; dismissDialog, and handleError through it, close it.
     */
    private var loadingDialog: Dialog? = null
    fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_video)
        // Each extra is read only if present, so missing ones keep the empty defaults.
        intent?.apply {
            if (hasExtra("extra_clip_id")) {
                clipId = getStringExtra("extra_clip_id")
            }
            if (hasExtra("extra_join_code")) {
                joinCode = getStringExtra("extra_join_code")
            }
            if (hasExtra("statics_source_type")) {
                statusSourceType = getStringExtra("statics_source_type")
            }
            if (hasExtra("statics_source_data")) {
                statusSourceData = getStringExtra("statics_source_data")
            }
        }
        // Views must exist before the presenter is created and before setLoading, which uses
        // loadingView.
        initViews()
        presenter = MakeVideoPresenterImpl(this)
        setLoading(true)
        // A clip id wins over a join code; with neither, the activity closes before registering on
        // the event bus.
        if (!TextUtils.isEmpty(clipId)) {
            presenter.loadClip(clipId)
        } else if (!TextUtils.isEmpty(joinCode)) {
            presenter.loadByJoinCode(joinCode)
        } else {
            showToast(R.string.video_unavailable)
            finish()
            return
        }
        // Recorded only on first creation, not after recreation from saved state, and only when a
        // clip id is known.
        if (savedInstanceState == null && !TextUtils.isEmpty(clipId)) {
            PlayHistoryHelper.add(clipId)
        }
        EventBusHelper.instance().register(this)
    }

    /**
     * Holds the clip and face-list subscriptions so onDestroy can cancel any still running.
     */
    private val disposables = CompositeDisposable()
    override fun onDestroy() {
        super.onDestroy()
        stopVideo()
        disposables.dispose()
        EventBusHelper.instance().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
        // The player is released, not only paused; onResume reloads it from playUrl through
        // loadVideo.
        stopVideo()
    }

    override fun onResume() {
        super.onResume()
        if (null != clip) {
            resumeVideo()
        }
    }

    override fun onBackPressed() {
        // The video view gets the back press first; the activity handles it only when the view
        // returns false.
        if (!videoView.handleBackPress()) {
            super.onBackPressed()
        }
    }

    private fun initViews() {
        initBaseViews()
        linReport = fview(R.id.lin_report)
        linReport.setOnClickListener(ReportClickListener(this))
        loadingView = fview(R.id.loading_view)
        videoView = fview(R.id.zao_video_view)
        recyclerView = fview(R.id.recyclerview)
        makeBtn = fview(R.id.fab_make)
        makeBtn.setOnClickListener(MakeClickListener(this))

        clip?.apply {
            bindClip(this)
        }

        // 视频分享布局
        shareLayout = fview(R.id.shareLayout)
        shareLayout.setOnClickListener(ShareClickListener(this))
    }

    override fun getJoinCode(): String {
        return joinCode
    }

    fun setLoading(loading: Boolean) {
        loadingView.setLoading(loading)
    }

    /**
     * Hides the loading view, stores the clip and fills the face list, video size, uploader, title
     * and label tags. The adapter is created only for a non-empty face list, which is why
     * onActivityResult checks that it is initialized. One label view is appended to layoutLabel
     * per label.
     */
    private fun bindClip(clip: VideoClip) {
        setLoading(false)
        this.clip = clip

        // facelist
        if (!clip.faces.isNullOrEmpty()) {
            adapter = FaceAdapter(clip.faces!!)
            adapter.setOnItemClickListener(FaceItemClickListener(this))

            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }

        // 视频
        AppHelper.adjustVideoSize(this.clip!!.frameWidth, this.clip!!.frameHeight, videoView)

        // 标题
        fview<TextView>(R.id.video_upload_name).text = "@${clip.upload_name} 上传"
        fview<TextView>(R.id.video_title).text = clip.title

        // The disclaimer row gets its click listener and becomes visible only once a clip is
        // bound.
        fview<View>(R.id.ll_disclaimer, CopyrightClickListener(this)).visibility = View.VISIBLE
        val layoutLabel = fview<FlowTagLayout>(R.id.layout_label)
        if (clip.labelList?.isNotEmpty() == true) {
            val size = clip.labelList.size
            for (index in 0 until size) {
                val dataBinder = LabelTagBinder()
                val view = dataBinder.createView(this, layoutLabel)
                val dynamicLabel = clip.labelList[index]
                dataBinder.bind(index, view, dynamicLabel)
                layoutLabel.addView(view)
            }
        }
    }

    /**
     * Requests the clip's mp4 from ClipService on an io thread and handles the answer on the main
     * thread. Needs a clip id, which on the join-code path exists only after loading, and a bound
     * clip; otherwise it shows a toast and returns.
     */
    fun requestClipVideo() {
        if (StringUtils.isEmpty(clipId)) {
            showToast("正在获取素材信息，请稍候")
            return
        }
        if (clip != null) {
            showLoading()
            val api = ServiceFactory.create(ClipService::class.java)
            api.clipVideo(AppHelper.param("clip_mp4"), (AppHelper.param(clipId)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ClipSuccessAction(clip, this), ClipErrorAction(this), ClipCompleteAction(this))
                    .also { disposables.add(it) }
        } else {
            showToast("视频信息错误")
        }
    }

    /**
     * Sets the clip's playUrl as the player source unless the activity is paused; with no clip it
     * only logs.
     */
    private fun loadVideo() {
        clip?.apply {
            MDLog.d(TAG, "开始加载视频 ${this@MakeVideoActivity.hashCode()}")
            if (!paused) {
                videoView.setDataSource(playUrl)
            }
        } ?: MDLog.d(TAG, "视频数据错误")
    }

    private fun pauseVideo() {
        paused = true
        videoView.pause()
    }

    /**
     * Reloads only after a pause, so a resume without a prior onPause does not set the source a
     * second time.
     */
    private fun resumeVideo() {
        if (paused) {
            paused = false
            loadVideo()
        }
    }

    private fun stopVideo() {
        videoView.release()
    }

    /**
     * A null clip or an empty id closes the activity. Otherwise the clip is bound, its id replaces
     * clipId, playback starts and the share row is shown.
     */
    override fun onClipLoaded(clipDb: VideoClip?) {
        if (clipDb == null || StringUtils.isEmpty(clipDb.id)) {
            finish()
            return
        }
        bindClip(clipDb)
        clipId = clipDb.id!!
        title = clipDb.title!!
        loadVideo()
        shareLayout.visibility = View.VISIBLE
    }

    /**
     * Starts the face-list request only when at least one face is a join face or replaced; with
     * none it returns silently. The loading dialog is shown first, FaceListSource runs on an io
     * thread and the actions receive this activity on the main thread.
     */
    fun submitFaceIds() {
        val clip = clip ?: return

        // 没有更换过面孔不提交
        val faceIds = mutableListOf<String>()
        for (face in clip.faces!!) {
            if (face.isJoinFace() || face.hasChangeFace()) {
                faceIds.add(face.id)
            }
        }
        if (faceIds.isEmpty()) {
            return
        }

        loadingDialog = LoadingDialogHelper.show(this, false)
        Observable.create(FaceListSource(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FaceListSuccessAction(this), FaceListErrorAction(this), FaceListCompleteAction(this))
                .also { disposables.add(it) }
    }

    /**
     * Shows a non-cancelable alert whose single button only closes it, then reports the shown
     * dialog to VdsAgent.
     */
    fun showAlert(msg: String, ok: String) {
        val alert = AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(ok, null)
                .create()
        alert.setCancelable(false)
        alert.show()
        VdsAgent.showDialog(alert)
    }

    /**
     * Closes the loading dialog, then picks how to show the error. An ApiException with status
     * code 2 gets a blocking alert whose button text is the status message, or 确定 when that is
     * empty; other ApiExceptions get a toast of errorMsg; any other error gets the content_error
     * toast. Every case is logged.
     */
    fun handleError(throwable: Throwable) {
        dismissDialog()

        if (throwable is ApiException) {
            val status = throwable.status
            if (status != null) {
                if (status.code == 2) {
                    var okStr = status.message
                    if (TextUtils.isEmpty(okStr)) {
                        okStr = "确定"
                    }

                    val msg = throwable.errorMsg!!
                    showAlert(msg, okStr)
                } else {
                    showToast(throwable.errorMsg)
                }
            } else {
                showToast(throwable.errorMsg)
            }
        } else {
            showToast(R.string.content_error)
        }

        MDLog.e("ZAO", "---->>onFaild: $throwable")
    }

    /**
     * Handles the face picker for request 272. With RESULT_OK the chosen face is read from
     * MemoryStore under mem_key_choosed_face and set at position; result code 273 clears the face
     * at position. Both paths refresh the make button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 272) {
            if (resultCode == Activity.RESULT_OK) {
                var featureMedia = MemoryStore.instance["mem_key_choosed_face"] as FeatureMedia?
                if (featureMedia == null) {
                    showToast("面孔选择失败")
                    return
                }
                // 更新图片
                if (::adapter.isInitialized) {
                    adapter.updateFace(position, featureMedia)
                }
                updateMakeButton()
            } else if (resultCode == 273) {
                if (::adapter.isInitialized) {
                    adapter.updateFace(position, null)
                }
                updateMakeButton()
            }
        }
    }

    /**
     * Acts only when the response has a task id. Each face with feature media is stored as a
     * MakeVideoFeature with makeStatus 2 and showGuide false, the task is handed to MakeNotifier
     * with the clip cover, and the activity finishes with RESULT_OK.
     */
    override fun onMakeSuccess(makeModel: MakeModel, coverFail: Boolean) {
        if (!TextUtils.isEmpty(makeModel.taskid)) {
            val dao = MakeVideoFeatureDaoImpl()
            adapter.faces.forEach {
                it.featureMedia?.apply {
                    val videoFeature = MakeVideoFeature()
                    videoFeature.featureId = featureId
                    videoFeature.featureOwnerType = featureOwnerType
                    videoFeature.makeStatus = 2
                    videoFeature.showGuide = false
                    dao.insert(videoFeature)
                }
            }
            // When the cover failed, the watch call gets true in place of the response's timeout
            // time.
            if (coverFail) {
                MakeNotifier.instance().watch(makeModel.taskid, 0, clip!!.cover, true)
            } else {
                MakeNotifier.instance().watch(makeModel.taskid, 0, clip!!.cover, makeModel.timeoutTime)
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Opens the report sheet for the current clip id and reports it to VdsAgent.
     */
    override fun showReportDialog(list: java.util.ArrayList<ReportModel>) {
        val fromDialog = BottomReportDialog.newInstance(clipId, list)
        fromDialog.show(supportFragmentManager, TAG)
        VdsAgent.showDialogFragment(fromDialog, supportFragmentManager, TAG)
    }

    /**
     * Hands faceArray to QueueFailCallback with this activity, so the dialog's callback has the
     * faces of the failed request.
     */
    override fun showQueueFailDialog(faceArray: JSONArray, queueInfo: MakeQueueInfo) {
        val frag = MakeQueueFailDialogFragment(queueInfo, QueueFailCallback(this, faceArray))
        frag.show(supportFragmentManager, "MakeQueueFailDialog")
    }
}

/*
 * Lets the user pair a selected face with a clip from a paged grid, send a GIF make request, and
 * follow the resulting task until it finishes. initViews binds the views, restores the saved face
 * and registers the task listener and the EventBus subscriber, all of which onDestroy releases
 * along with every Rx subscription. The make button leads to checkAndMake, then startMakeGif,
 * whose result reaches onMakeStarted and startTask, which hand the task id to MakeNotifier.
 * TaskListener sends each progress, success or fail event to updateTaskProgress, which finds the
 * clip by task id and updates its row, the queue dialog and the button. Sharing fetches share info
 * from the server and then opens a verify dialog or a share dialog.
 */
package com.tellavo.zao.ui.gif.make

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.common.view.MakeQueueDialogFragment
import com.tellavo.zao.common.view.MakeQueueFailDialogFragment
import com.tellavo.zao.history.PlayHistoryHelper
import com.tellavo.zao.http.ApiResponse
import com.tellavo.zao.http.service.MakeService
import com.tellavo.zao.http.service.ServiceFactory
import com.tellavo.zao.http.service.ShareService
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.models.upload.MakeModel
import com.tellavo.zao.statistics.StatisticsHelper
import com.tellavo.zao.task.MakeNotifier
import com.tellavo.zao.task.TaskEventListener
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialogHelper
import com.tellavo.zao.ui.choosemedia.FeatureInfoManager
import com.tellavo.zao.ui.choosemedia.ShareHelper
import com.tellavo.zao.ui.choosemedia.dialog.ShareFeatureVerifyAlertDialog
import com.tellavo.zao.ui.choosemedia.event.FeatureEvent
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyInfo
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyService
import com.tellavo.zao.ui.share.dialog.PreGifShareDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import com.tellavo.zao.util.AppHelper
import com.tellavo.zao.util.LogUtil
import com.tellavo.zao.util.MemoryStore
import com.tellavo.zao.util.toast.ToastUtil
import com.tellavo.zao.videoplayer.ZaoVideoView
import common.util.StringUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.HashSet

class MakeGifFragment : BaseFragment() {

    val TAG = "MakeGifFragment"
    /**
     * Recorded into play history on every make attempt; set through setFromPage and setFromSource,
     * which reject null.
     */
    private var fromPage: String = ""
    private var fromSource: String = ""
    /**
     * When false, the clip selection listener is removed from the adapter.
     */
    private var autoRefresh: Boolean = true
    var gif: Gif? = null
    var featureId: String? = null
    var extraId: String? = null
    /**
     * After a refresh, the clip with this id is selected in place of the first clip, if it is
     * present in the new page.
     */
    private var pendingClipId: String? = null
    var selectedFeature: FeatureMedia? = null
    /**
     * remainCount of -1 skips the usage check in checkAndMake, 0 blocks making, and any other
     * value asks the user to confirm first.
     */
    var verifyInfo = FeatureVerifyInfo(-1)
    private lateinit var previewVideo: ZaoVideoView
    private lateinit var shareBtn: View
    private lateinit var selectedFaceImage: ImageView
    private lateinit var makeBtnText: TextView
    /**
     * Set in startMakeGif; TaskListener clears it when a gif task succeeds or fails.
     */
    var isMaking = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var bottomBtnLayout: View
    private var progressDialog: Dialog? = null
    var currentClip: GifClip? = null
    private val disposables = CompositeDisposable()
    private val taskListener = TaskListener(this)
    /**
     * clips and clipIds must always change together: clipIds holds exactly the ids in clips and
     * drops duplicates across pages.
     */
    private val clips = ArrayList<GifClip>()
    private val clipIds = HashSet<String>()
    var makeState = 1
    /**
     * The adapter shares the clips list itself, so every change to clips needs a matching notify
     * call.
     */
    val clipAdapter = ClipAdapter(clips, ClipAdapterListener(this))
    var queueDialog: MakeQueueDialogFragment? = null //排队的弹框
    var queueFailDialog: MakeQueueFailDialogFragment? = null //排队失败的弹框
    lateinit var featureVerifyService: FeatureVerifyService
    private val verifyCallback = FeatureVerifyCallback(this)
    lateinit var shareVerifyDialog: ShareVerifyDialog
    private lateinit var shareLayout: LinearLayout
    private lateinit var shareHelper: ShareHelper

    override fun getLayoutId(): Int = 2131493071

    /**
     * featureVerifyService is created first because onActivityResult forwards to it, and the face
     * image and make button are bound before loadFeatureMedia, since showSelectedFace and
     * setMakeButtonState write to them.
     */
    override fun initViews(contentView: View) {
        featureVerifyService = FeatureVerifyService(this, verifyCallback)
        previewVideo = fview(R.id.preview_video)
        previewVideo.setResetResumePos(true)
        previewVideo.setShowController(false)
        shareBtn = fview(R.id.preview_btn_share)
        shareBtn.setOnClickListener(ShareBtnClickListener(this))
        bottomBtnLayout = fview(R.id.make_gif_bottom_btn_layout)
        makeBtnText = fview(R.id.make_gif_bottom_btn_text)
        makeBtnText.setOnClickListener(MakeButtonClickListener(this))
        selectedFaceImage = fview(2131296650, SelectFaceClickListener(this))

        recyclerView = fview(R.id.recyclerview)
        // Three columns; SpanSizeLookup decides how many columns each item spans.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.spanSizeLookup = SpanSizeLookup(this)
        recyclerView.layoutManager = layoutManager
        clipAdapter.setListener(ClipSelectListener(this))
        recyclerView.adapter = clipAdapter
        // setAutoRefresh may have run before the views existed, so the flag is checked again here
        // after the listener is attached.
        if (!autoRefresh) {
            clipAdapter.setListener(null)
        }

        loadFeatureMedia()
        // Paired with unregister in onDestroy so notifier events stop reaching a destroyed
        // fragment.
        MakeNotifier.getInstance().register(taskListener)
        shareHelper = ShareHelper((activity as BaseActivity))
        EventBus.getDefault().register(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ActivityCallback leaves activityCallback null;
        // cancelMakeGif calls it with a safe call.
        try {
            activityCallback = context as ActivityCallback
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 272：选择面孔的请求码，273：清除已选面孔
        if (requestCode == 272) {
            // -1 is Activity.RESULT_OK. The chosen face comes from MemoryStore, not the Intent;
            // only the verify info travels as an extra, and a null Intent keeps the previous
            // verifyInfo.
            if (resultCode == -1) {
                val media = MemoryStore.get("mem_key_choosed_face") as FeatureMedia?
                if (media == null) {
                    Toast.makeText(context, "面孔选择失败", Toast.LENGTH_SHORT).show()
                    return
                }
                data?.let {
                    verifyInfo = it.getParcelableExtra("key_feature_verify_info")
                }
                showSelectedFace(media)
            } else if (resultCode == 273) {
                showSelectedFace(null)
            }
        }
        // Forwarded for every request code, including 272, so the verify service sees all results.
        featureVerifyService.onActivityResult(requestCode, resultCode, data)
    }

    fun createErrorHandler(): ((Throwable) -> Unit) {
        return ErrorHandler(this)
    }


    /**
     * Only the current clip's pending task is removed from the notifier; tasks started for other
     * clips stay registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentClip?.let {
            if (!TextUtils.isEmpty(it.currentTaskId)) {
                MakeNotifier.getInstance().removeTask(it.currentTaskId)
            }
        }
        MakeNotifier.getInstance().unregister(taskListener)
        disposables.a()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 收到类型为3的特征事件且与当前选中的特征一致时，重置并重新加载
     */
    @Subscribe
    fun receiveFeatureEvent(event: FeatureEvent?) {
        // The cast below assumes a type 3 event carries the removed feature id as a String. On a
        // match, both the in-memory and the saved face and verify info are cleared, so
        // loadFeatureMedia falls back to the default feature.
        if (event != null && event.type == 3) {
            selectedFeature?.let { face ->
                val removedId = event.data as String
                if (removedId == face.featureId) {
                    selectedFeature = null
                    verifyInfo = FeatureVerifyInfo(-1)
                    FeatureInfoManager.saveFeature(null)
                    FeatureInfoManager.saveVerifyInfo(null)
                    loadFeatureMedia()
                }
            }
        }
    }

    /**
     * 切换当前片段并播放预览
     */
    fun showClip(clip: GifClip) {
        // The button state follows the clip: no success URL and taskStatus 1 gives state 3
        // (making), no success URL otherwise gives state 1, and a success URL plays the result,
        // shows share and gives state 2.
        currentClip = clip
        val successVideoUrl = clip.successVideoUrl
        if (TextUtils.isEmpty(successVideoUrl)) {
            previewVideo.play(clip.url)
            shareBtn.visibility = View.GONE
            if (clip.taskStatus == 1) {
                setMakeButtonState(3)
            } else {
                setMakeButtonState(1)
            }
        } else {
            previewVideo.play(successVideoUrl)
            shareBtn.visibility = View.VISIBLE
            setMakeButtonState(2)
        }
    }

    /**
     * Skips clips whose id is already loaded. Example: with a and b loaded, a page of b and c
     * appends only c.
     */
    fun appendClips(list: List<GifClip>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        for (it in list) {
            if (it != null && !clipIds.contains(it.id)) {
                clips.add(it)
                clipIds.add(it.id)
            }
        }
    }

    /**
     * A null list means the request failed: a refresh only hides loading, and a load more marks
     * the adapter's load more as failed.
     */
    fun onClipsLoaded(list: List<GifClip>?, isRefresh: Boolean, hasMore: Boolean) {
        if (list == null) {
            if (isRefresh) {
                showLoading(false)
            } else {
                clipAdapter.onLoadMoreFailed()
            }
            return
        }
        if (isRefresh) {
            clips.clear()
            clipIds.clear()
            appendClips(list)
            clipAdapter.notifyDataSetChanged()
            clipAdapter.onRefreshComplete(hasMore)
            showLoading(false)
            if (clips.isNotEmpty()) {
                // Clip 0 is selected first, then the pendingClipId match, if any, replaces it;
                // with no match the first clip stays selected.
                clipAdapter.resetSelection()
                clipAdapter.select(0)
                for (i in 0 until clips.size) {
                    if (TextUtils.equals(clips[i].id, pendingClipId)) {
                        clipAdapter.select(i)
                        break
                    }
                }
            }
        } else {
            // start is taken before appending so the inserted range counts only new, deduplicated
            // clips. Example: 10 loaded and 3 returned with one duplicate gives
            // notifyItemRangeInserted(10, 2).
            val start = clips.size
            appendClips(list)
            clipAdapter.notifyItemRangeInserted(start, clips.size - start)
            clipAdapter.onLoadMoreComplete(hasMore)
        }
        toggleShareShow()
    }

    private fun toggleShareShow() {
        // Shown only when the host is MakeGifActivity and has a gifPackage; this runs after every
        // successful load.
        shareLayout = fview(R.id.shareLayout)
        if (activity is MakeGifActivity && (activity as MakeGifActivity).gifPackage != null) {
            shareLayout.visibility = View.VISIBLE
            shareLayout.setOnClickListener(ShareClickListener(this))
            return
        }
        shareLayout.visibility = View.GONE
    }

    private fun loadFeatureMedia() {
        // Uses the saved current face, otherwise the default one; verifyInfo is replaced only when
        // saved verify info exists.
        val feature = FeatureInfoManager.getCurrentFeature() ?: FeatureInfoManager.getDefaultFeature()
        val info = FeatureInfoManager.getVerifyInfo()
        if (info != null) {
            verifyInfo = info
        }
        showSelectedFace(feature)
    }

    private fun showSelectedFace(item: FeatureMedia?) {
        // A face counts only with a non-empty featureId and imagePath; otherwise the placeholder
        // is shown and selectedFeature is cleared.
        if (item != null && !StringUtils.isEmpty(item.featureId) && !StringUtils.isEmpty(item.imagePath)) {
            selectedFeature = item
            Glide.with(selectedFaceImage)
                .load(item.imagePath)
                .diskCacheStrategy(DiskCacheStrategy.a)
                .a(d.a.a.c.b.a.m_2::class.java, d.a.a.c.b.a.p(d.a.a.d.d.a.g_2()))
                .into(selectedFaceImage)
            // Runs after selectedFeature is set, so state 1 enables the button.
            setMakeButtonState(1)
            return
        }
        selectedFaceImage.setImageResource(2131623958)
        selectedFeature = null
    }

    /**
     * Does nothing until both a clip and a face are selected.
     */
    fun checkAndMake() {
        val clip = clipAdapter.getSelectedClip()
        val feature = selectedFeature
        if (feature == null || clip == null) {
            return
        }
        // History is recorded before the canGenerate check, so repeat attempts are logged too.
        PlayHistoryHelper.record(clip.id, clip.packageId, fromPage, fromSource)
        if (!clip.canGenerate(feature)) {
            toast("已经生成了")
            return
        }
        if (verifyInfo.remainCount != -1) {
            if (verifyInfo.remainCount == 0) {
                toast("剩余使用次数不足")
            } else {
                val verifyDialog = ShareFeatureVerifyAlertDialog()
                verifyDialog.setData(selectedFeature, verifyInfo.remainCount, false, ShareFeatureVerifyCallback(this))
                verifyDialog.show(fragmentManager!!, "shareFeatureVerifyAlertDialog")
            }
        } else {
            startMakeGif()
        }
    }

    /**
     * isMaking, the loading dialog and button state 3 are set before subscribing so the user
     * cannot start a second request.
     */
    fun startMakeGif() {
        val clip = clipAdapter.getSelectedClip()
        val feature = selectedFeature
        if (feature == null || clip == null) {
            return
        }
        isMaking = true
        progressDialog = LoadingDialogHelper.show(context!!, true)
        setMakeButtonState(3)
        // The request runs on an IO thread and its results arrive on the main thread, where the
        // views can be touched.
        val bd = Observable.create(MakeRequestEmitter(this, clip, feature))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MakeSuccessConsumer(this, feature, clip), createErrorHandler(),
                MakeErrorConsumer(this)
            )
        disposables.b(bd)

        // Saved after subscribing so this face and its verify info are restored the next time
        // loadFeatureMedia runs.
        FeatureInfoManager.saveFeature(selectedFeature)
        FeatureInfoManager.saveVerifyInfo(verifyInfo)
    }

    fun requestMakeQueue(feature: FeatureMedia?, clip: GifClip, extra: String?) {
        // Fetches queue info for the clip id on an IO thread and delivers it to MakeQueueObserver
        // on the main thread, with the feature and extra passed along.
        val observer = ServiceFactory.create(MakeService::class.java)
            .getMakeQueueInfo(clip.id)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(MakeQueueObserver(this, feature, clip, extra, this, true))
        disposables.b(observer)
    }

    fun requestMake(feature: FeatureMedia?, clip: GifClip, extra: String?, makeType: Int) {
        // With BackpressureStrategy.LATEST, only the newest item is kept when the main thread
        // falls behind.
        val observer = Flowable.create(MakeGifSource(this, clip, extra, makeType), BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(MakeRequestObserver(this, feature, clip, this, true))
        disposables.b(observer)
    }

    /**
     * execute() is a blocking Retrofit call, so this must only run off the main thread. The face
     * id is always the clip's first faceIds entry.
     */
    fun makeGif(clip: GifClip, extra: String?, makeType: Int): ApiResponse<MakeModel> {
        val service = ServiceFactory.create(MakeService::class.java)
        val packageId = clip.packageId
        val id = clip.id
        val faceId = clip.faceIds[0]
        val account = AccountManager.instance()
        val result = service.makeGif(
            null, packageId, id, null,
            AppHelper.createFaceParams(faceId, extra, account.userId).toString(), 0, makeType
        ).execute().body()
        // Logs the data when the body has it, otherwise the message.
        LogUtil.log(TAG, "---->>makeGif:" + (result?.data ?: result?.message))
        return result!!
    }

    fun onMakeStarted(model: MakeModel, media: FeatureMedia?, clip: GifClip, skipTimeout: Boolean) {
        // The queue dialog is dismissed only if attached, since dismissing a detached
        // DialogFragment fails.
        queueDialog?.let { queueDialog ->
            if (queueDialog.isAdded) {
                queueDialog.dismiss()
            }
        }
        dismissProgressDialog()
        startTask(model, media!!, clip, skipTimeout)
    }

    fun startTask(model: MakeModel, media: FeatureMedia, clip: GifClip, skipTimeout: Boolean) {
        // currentTaskId is how updateTaskProgress matches notifier events back to this clip.
        clip.currentTaskId = model.taskid
        clip.setSuccessFeature(media)
        // skipTimeout registers the task with no limit; otherwise the server's timeoutTime is
        // passed to the notifier.
        if (skipTimeout) {
            MakeNotifier.getInstance().addTask(model.taskid, 1, clip.cover, false)
        } else {
            MakeNotifier.getInstance().addTaskWithTimeout(model.taskid, 1, clip.cover, model.timeoutTime)
        }
    }

    fun shareGif() {
        // Each check below shows its own toast and returns, and loading is shown only after all of
        // them pass.
        val clip = clipAdapter.getSelectedClip()
        if (clip == null) {
            ToastUtil.show("表情数据错误")
            return
        }
        val packageId = clip.packageId
        if (StringUtils.isEmpty(packageId)) {
            ToastUtil.show("表情数据Id错误")
            return
        }
        val manager = fragmentManager ?: run {
            ToastUtil.show("分享失败，请稍后再试")
            return
        }
        if (activity !is MakeGifActivity) {
            ToastUtil.show("当前界面不支持分享")
            return
        }
        val gifPackage = (activity as MakeGifActivity).gifPackage ?: run {
            ToastUtil.show("表情包数据错误")
            return
        }
        (activity as BaseActivity).showLoading()
        // Requests share info for the clip's package on an IO thread; the success consumer
        // receives the gifPackage and fragment manager it needs to show the share dialog.
        val bd = ServiceFactory.create(ShareService::class.java)
            .getPackageShareInfo(AppHelper.param("clip_package"), AppHelper.param(packageId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ShareSuccessConsumer(gifPackage, manager),
                ShareErrorConsumer(this),
                ShareCompleteAction(this)
            )
        disposables.b(bd)
    }

    fun loadGifInfo(gif: Gif?) {
        // Shows a toast and returns when no gif is given.
        if (gif == null) {
            ToastUtil.show("表情信息错误，请售后再试")
            return
        }
        (activity as BaseActivity).showLoading()
        // Fetches share info for the gif's videoId; the results go to consumers that hold this
        // fragment and the gif.
        val bd = ServiceFactory.create(ShareService::class.java)
            .getVideoShareInfo("video_gif", gif.videoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                GifLoadSuccessConsumer(gif, this),
                GifLoadErrorConsumer(this)
            )
        disposables.b(bd)
    }

    fun showShareDialog(gif: Gif?, model: ShareModel) {
        // Verification takes priority: the verify dialog opens even when gif is null; the preview
        // share dialog needs a gif.
        if (model.needVerify()) {
            shareVerifyDialog = ShareVerifyDialog()
            shareVerifyDialog.setData(model, ShareVerifyCallback(this))
            shareVerifyDialog.show(fragmentManager!!, "shareVerifyDialog")
        } else if (gif != null) {
            val shareDialog = PreGifShareDialog()
            shareDialog.setData(activity as BaseActivity, gif, model)
            shareDialog.show(fragmentManager!!, "preGifShareDialog")
        } else {
            ToastUtil.show("表情信息错误，请售后再试")
        }
    }

    fun fetchGifDetail(videoId: String) {
        // Fetches detail for videoId on an IO thread and hands it to FetchGifObserver on the main
        // thread.
        val observer = ServiceFactory.create(MakeService::class.java)
            .getGifDetail(videoId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(FetchGifObserver(this, videoId, this, true))
        disposables.b(observer)
    }


    fun setMakeButtonState(state: Int) {
        // Returns while detached, because resources needs a context. State 1 is ready and enabled
        // only with a face, 2 is done and 3 is making, both disabled; other values change nothing.
        context ?: return
        when (state) {
            1 -> {
                makeBtnText.setText(2131755195)
                makeBtnText.setTextColor(resources.getColor(2131099944))
                makeBtnText.isEnabled = selectedFeature != null
            }
            2 -> {
                makeBtnText.isEnabled = false
                makeBtnText.setText(2131755198)
                makeBtnText.setTextColor(resources.getColor(2131099948))
            }
            3 -> {
                makeBtnText.isEnabled = false
                makeBtnText.setText(2131755141)
                makeBtnText.setTextColor(resources.getColor(2131099948))
            }
        }
    }

    fun setFromPage(value: String?) {
        // Throws when given null.
        fromPage = value!!
    }

    fun setFromSource(value: String?) {
        fromSource = value!!
    }

    fun setPendingClipId(value: String?) {
        pendingClipId = value
    }

    fun setAutoRefresh(value: Boolean) {
        autoRefresh = value
        if (!autoRefresh) {
            clipAdapter.setListener(null)
        }
    }

    fun cancelMakeGif() {
        // Loading is shown here and the host decides what to cancel; with no host callback,
        // loading stays shown.
        showLoading(true)
        activityCallback?.onCancelMake()
    }

    fun requireCurrentClip(): GifClip {
        return currentClip!!
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }


    fun updateTaskProgress(task: Task) {
        // Handles only the first clip whose currentTaskId matches, then breaks; tasks that match
        // no clip are ignored.
        for ((pos, clip) in clips.withIndex()) {
            if (!TextUtils.equals(clip.currentTaskId, task.taskId)) {
                continue
            }
            clip.taskStatus = task.status
            clip.taskProgress = task.progress
            when (task.status) {
                1 -> {
                    // Progress state 4 means the task is queued: the open queue dialog gets the
                    // new rank and wait time, and the row is left unchanged.
                    if (task.progress.state == 4) {
                        queueDialog?.let { queueDialog ->
                            if (queueDialog.isAdded) {
                                queueDialog.updateQueue(task.progress.rank, task.progress.waitTime)
                            }
                        }
                    } else {
                        queueDialog?.let { queueDialog ->
                            if (queueDialog.isAdded) {
                                queueDialog.dismiss()
                            }
                        }
                        // Payload 100 with the percentage lets the adapter update only the
                        // progress; 101 and 102 below mark success and failure.
                        clipAdapter.notifyItemChanged(pos, listOf(100, task.progress.progress))
                        // The button changes only when the event belongs to the clip being
                        // previewed, not to another row.
                        if (TextUtils.equals(currentClip!!.currentTaskId, task.taskId)) {
                            setMakeButtonState(3)
                        }
                    }
                }
                2 -> {
                    queueDialog?.let { queueDialog ->
                        if (queueDialog.isAdded) {
                            queueDialog.dismiss()
                        }
                    }
                    clipAdapter.notifyItemChanged(pos, 101)
                    // The result URL and video id are stored only when progress is present; the
                    // current clip then replays the result.
                    if (task.progress != null) {
                        clip.successVideoUrl = task.progress!!.url
                        clip.setVideoid(task.progress.videoid)
                        if (TextUtils.equals(currentClip!!.currentTaskId, task.taskId)) {
                            showClip(clip)
                            setMakeButtonState(2)
                        }
                    }
                }
                3 -> {
                    queueDialog?.let { queueDialog ->
                        if (queueDialog.isAdded) {
                            queueDialog.dismiss()
                        }
                    }
                    clipAdapter.notifyItemChanged(pos, 102)
                    if (TextUtils.equals(currentClip!!.currentTaskId, task.taskId)) {
                        setMakeButtonState(1)
                    }
                }
            }
            break
        }
    }

    /**
     * Each callback ignores non-gif tasks and sets status 1, 2 or 3 before forwarding, which
     * selects the branch in updateTaskProgress.
     */
    private class TaskListener(makeGifActivity: MakeGifFragment) : TaskEventListener<MakeGifFragment>(makeGifActivity) {

        override fun onTaskSuccess(task: Task) {
            if (!task.isGifTask()) {
                return
            }
            ToastUtil.show("任务完成")
            task.status = 2
            target.isMaking = false
            target.updateTaskProgress(task)
            // Logged only for gif tasks that succeed.
            StatisticsHelper.log("gif.make.success")
        }

        override fun onTaskProgress(task: Task) {
            if (!task.isGifTask()) {
                return
            }
            task.status = 1
            target.updateTaskProgress(task)
        }

        override fun onTaskFail(task: Task) {
            if (!task.isGifTask()) {
                return
            }
            ToastUtil.show("任务失败")
            task.status = 3
            target.isMaking = false
            target.updateTaskProgress(task)
        }
    }

    fun showLoading(show: Boolean) {
        // Does nothing when the host is not a BaseActivity.
        if (activity is BaseActivity) {
            if (show) {
                (activity as BaseActivity).showLoading()
            } else {
                (activity as BaseActivity).hideLoading()
            }
        }
    }

    /**
     * 加载任务-加入等待队列
     */
    fun showMakeQueue(taskId: String, rank: Int, waitTime: Int) {
        // Kept in queueDialog so updateTaskProgress can update or dismiss it; the callback holds
        // the taskId it is waiting on.
        queueDialog = MakeQueueDialogFragment(rank, waitTime, false,
            MakeQueueCallback(
                this, taskId
            )
        )
        queueDialog!!.show(requireFragmentManager(), "MakeQueue")
    }

    /**
     * 加载任务失败，显示排队失败弹框
     */
    fun showMakeQueueFail(
        feature: FeatureMedia?,
        gifClip: GifClip,
        extra: String?,
        queueinfo: MakeQueueInfo
    ) {
        // The callback keeps the feature, clip and extra of the failed request.
        queueFailDialog = MakeQueueFailDialogFragment(
            queueinfo,
            MakeQueueFailCallback(
                this, feature, gifClip,
                extra
            )
        )
        queueFailDialog!!.show(requireFragmentManager(), "MakeQueueFailDialog")
    }

    interface ActivityCallback {
        fun onMakeExit()
        fun onCancelMake()
    }

    companion object


    /**
     * Filled in onAttach when the host implements ActivityCallback; otherwise it stays null.
     */
    var activityCallback: ActivityCallback? = null


}

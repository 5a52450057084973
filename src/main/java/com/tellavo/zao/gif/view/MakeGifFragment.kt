/*
 * Shows a grid of GIF clips, previews the selected one, and asks the server to make a version of
 * that clip using a chosen face photo. Loaded pages go through onClipsLoaded into the list that
 * the adapter shares. Picking a clip calls showClip, which sets currentClip, plays the preview and
 * sets the make button. The make button runs checkVerifyAndMake, which may verify the photo first,
 * then startGenerate, and for error codes 1005/1011 goes to makeWithFeature and submitMakeTask.
 * Task progress from TaskManager reaches MakeTaskListener, then applyTaskUpdate, which updates the
 * matching clip and the views. initViews must run before any method that touches the lateinit
 * views or featureVerifyService.
 */
package com.tellavo.zao.gif.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.broadcast.BroadcastUtils
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.view.MakeQueueDialogFragment
import com.tellavo.zao.common.view.MakeQueueFailDialogFragment
import com.tellavo.zao.gif.adapter.GifClipAdapter
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.account.FeatureInfo
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.models.upload.MakeModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.payment.presenter.Pay4VipViewModel
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.task.UiTaskListener
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.recyclerview.OnActionListener
import com.tellavo.zao.ui.base.widget.RoundRatioLayout
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.ui.choosemedia.FeatureUploadHelper
import com.tellavo.zao.ui.choosemedia.ShareFeatureActivity
import com.tellavo.zao.ui.choosemedia.dialog.ShareFeatureVerifyAlertDialog
import com.tellavo.zao.ui.choosemedia.tag.TagHolder
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyInfo
import com.tellavo.zao.ui.choosemedia.verify.VerifyController
import com.tellavo.zao.ui.share.contract.ShareContract
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.dialog.PreGifShareDialog
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog
import com.tellavo.zao.ui.share.dialog.ShareVerifyDialog
import com.tellavo.zao.ui.share.dialog.VideoClipShareDialog
import com.tellavo.zao.ui.share.presenter.ShareConfigPresenter
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.MemoryCache
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.toast.ToastHelper
import com.tellavo.zao.util.toast.Toaster
import com.google.gson.JsonElement
import com.mm.player.VideoView
import com.mm.util.StringUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException

/**
 * @description 单个Gif界面，需要由外部接收选中的图片ID,传入 [GifClip] 列表
 */
class MakeGifFragment : BaseFragment(), ShareContract.ShareActions, ShareDialogContract.ShareDialogView {

    /**
     * Backing list handed to the adapter at construction, so any change here needs a matching
     * adapter notify call to stay in sync.
     */
    private val clips = ArrayList<GifClip>()
    /**
     * Holds the queue-check, direct-submit and cancel subscriptions so onDestroy can dispose them
     * together; calls made through ApiClient.subscribe are not added here.
     */
    private val disposables2 = CompositeDisposable()
    /**
     * Ids already in clips; appendClips checks it so a clip that appears in two pages is added
     * once.
     */
    private val clipIds = HashSet<String>()


    /**
     * 选中的 ID
     */
    private var selectedClipId: String? = null
    /**
     * Both presenters take this fragment as their view, which is why it implements the share
     * contracts at the bottom of the class.
     */
    private val shareConfigPresenter = ShareConfigPresenter(this)
    private val sharePresenter = SharePresenter(this)
    private var taskId: String? = null
    /**
     * Snapshot built when the save button is clicked; returned by getShareGif and re-requested
     * after share verification passes.
     */
    private var currentGif: Gif? = null
    private val tag = "MakeGifFragment"
    /**
     * Both source values are passed to every tracking call and to the make-task request; the
     * setters below reject null.
     */
    private var sourcePage = ""
    private var sourceId = ""
    /**
     * When false, item clicks are turned off in the adapter, both here and again in initViews in
     * case the views were created later.
     */
    private var loadMoreEnabled = true
    private var generating = false

    /**
     * Face photo used for making; null disables the make button (see updateMakeButton status 1)
     * and makes checkVerifyAndMake return early.
     */
    private var selectedFeature: FeatureMedia? = null
    /**
     * Face id captured by the last startGenerate so retryMake and the 1005/1011 failure path can
     * resend without re-reading selectedFeature.
     */
    private var selectedFeatureId: String? = null
    private lateinit var featureVerifyService: VerifyController
    /**
     * type -1 makes without prompting, 0 blocks with a "not enough uses" message, and any other
     * value opens the verify dialog and is decremented each time the photo is used.
     */
    private var verifyInfo: FeatureVerifyInfo = FeatureVerifyInfo(-1)
    /**
     * previewUrl and previewPlaying let onPause stop playback and onResume restart the same URL.
     */
    private var previewUrl: String? = null
    private var previewPlaying = false

    /**
     * Created in showGifShare only when the share model needs verification; verifyCallback step 1
     * dismisses it.
     */
    private lateinit var shareVerifyDialog: ShareVerifyDialog

    //<editor-fold desc="Views">

    private var loadingDialog: Dialog? = null
    /**
     * 验证通过后的操作：1 请求分享信息，2 开始制作
     */
    private var makeStep = 1

    private lateinit var mediaChooser: FeatureUploadHelper
    private lateinit var previewVideo: VideoView
    private lateinit var previewLayout: RoundRatioLayout
    private lateinit var shareBtn: View
    private lateinit var tvProgress: TextView
    private lateinit var tvFail: TextView
    /**
     * Set only by showClip; many methods dereference it with !!, so they assume a clip has been
     * shown.
     */
    var currentClip: GifClip? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var makeBottomLayout: View
    private lateinit var makeBtnText: TextView
    private lateinit var selectedFaceImage: ImageView
    /**
     * Kept so later task updates can refresh or close the queue dialog; checked with isAdded
     * before each use.
     */
    private var queueDialog: MakeQueueDialogFragment? = null

    //</editor-fold>

    override fun initViews(contentView: View) {
        // verifyCallback is a property built at construction, so it already exists here;
        // onActivityResult forwards every result to this controller.
        featureVerifyService = VerifyController(this, verifyCallback)
        previewLayout = fview(R.id.preview_layout) as RoundRatioLayout
        tvProgress = fview(R.id.tv_progress) as TextView
        tvFail = fview(R.id.tv_failed) as TextView
        previewVideo = fview(R.id.preview_video) as VideoView
        shareBtn = fview(R.id.preview_btn_share)
        // Builds currentGif from currentClip before asking the presenter to save, so getShareGif
        // returns the clip being shown.
        shareBtn.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if (activity != null) {
                    currentGif = Gif().apply {
                        // currentClip is non-null here in practice, because the button is only
                        // made visible in showClip's made-result branch.
                        this.videoId = currentClip!!.getVideoid()
                        this.url = currentClip!!.getSuccessVideoUrl()
                        this.cover = currentClip!!.cover
                        this.clipId = currentClip!!.id
                        this.width = currentClip!!.width
                        this.height = currentClip!!.height
                        this.taskId = this@MakeGifFragment.taskId
                    }
                    sharePresenter.saveGifToAlbum()

                    sharePresenter.logShare(currentGif!!.videoId, "video_gif", "", "save_gif", null)
                }
            }
        })
        makeBottomLayout = fview(R.id.make_gif_bottom_btn_layout)
        makeBtnText = fview(R.id.make_gif_bottom_btn_text) as TextView
        makeBtnText.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                checkVerifyAndMake()
            }

        })
        // The third flag allows friends' faces only when the current clip has allowFriendFeature
        // equal to 1; otherwise the given message is passed along.
        selectedFaceImage = fview(R.id.make_gif_selected_face, View.OnClickListener { _ ->
            ShareFeatureActivity.start(requireActivity(), false,
                    false,
                    currentClip != null && currentClip!!.allowFriendFeature == 1,
                    "此Gif不能使用好友头像",
                    "gif")
        }) as ImageView
        recyclerView = fview(R.id.recyclerview) as RecyclerView
        val layoutManager = GridLayoutManager(context, 3)
        // Items the adapter reports as full-span take the whole row of 3 columns; every other item
        // takes one cell.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isFullSpan(position)) 3 else 1
            }
        }
        recyclerView.layoutManager = layoutManager
        // The adapter's action is forwarded to the host's onLoadMore; if the host did not
        // implement MakeGifListener nothing happens.
        adapter.setOnActionListener(object : OnActionListener {
            override fun onAction() {
                if (listener != null) {
                    listener!!.onLoadMore()
                }
            }
        })
        recyclerView.adapter = adapter
        // Applies a setLoadMoreEnabled(false) call made before the views existed.
        if (!loadMoreEnabled) {
            adapter.setOnItemClickListener(null)
        }
        // 更新选中的内容
        loadSelectedFeature()
        // Paired with removeListener in onDestroy so task callbacks stop once the fragment is
        // gone.
        TaskManager.getInstance().addListener(taskListener)
        mediaChooser = FeatureUploadHelper(activity as BaseActivity, 1)
        // Needed for receiveFeatureEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this)

    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.make_gif_fragment

    override fun onResume() {
        super.onResume()
        // Restarts only if a URL was stored by showClip and playback was stopped, for example by
        // onPause.
        if (!previewPlaying && !TextUtils.isEmpty(previewUrl)) {
            previewVideo.play(previewUrl)
            previewPlaying = true
        }
    }

    override fun onPause() {
        super.onPause()
        if (previewPlaying) {
            previewVideo.stop()
            previewPlaying = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scheduled task only for the clip on screen; tasks started for other clips
        // are not touched here.
        if (currentClip != null && !TextUtils.isEmpty(currentClip!!.currentTaskId)) {
            TaskManager.getInstance().cancelScheduled(currentClip!!.currentTaskId)
        }
        TaskManager.getInstance().removeListener(taskListener)
        disposables2.dispose()
        EventBus.getDefault().unregister(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement MakeGifListener; if it does not, the cast fails, the trace is
        // printed and listener stays null, so load-more and request-begin callbacks are skipped.
        try {
            listener = context as MakeGifListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    /**
     * 所选头像失效时清空选择
     */
    @Subscribe
    fun receiveFeatureEvent(event: TagHolder?) {
        if (null == event) {
            return
        }
        // Only key 3 events are handled, and for them the tag is cast to a String face id.
        val type = event.key
        if (type != 3) {
            return
        }
        if (selectedFeature == null) {
            return
        }
        val id = event.tag as String
        // Clears the photo only if it matches the selected one, then resets verifyInfo and reloads
        // selection and verify info from FeatureConfigs.
        if (id == selectedFeature!!.featureId) {
            selectedFeature = null
            verifyInfo = FeatureVerifyInfo(-1)
            loadSelectedFeature()
        }
    }

    /**
     * adapter is created with the fragment, so this can be called before initViews; initViews
     * applies the flag again.
     */
    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
        if (!loadMoreEnabled) {
            adapter.setOnItemClickListener(null)
        }
    }


    interface MakeGifListener {
        /**
         * 开始请求gif的时候回调
         */
        fun onRequestBegin()

        /**
         * 列表滚动到最后时回调
         */
        fun onLoadMore()
    }

    private var listener: MakeGifListener? = null

    private fun setLoadingVisible(visible: Boolean) {
        // Only works for BaseActivity hosts: true calls hideLoading and false calls reset; other
        // hosts ignore it.
        if (activity is BaseActivity) {
            if (visible) {
                (activity as BaseActivity).hideLoading()
            } else {
                (activity as BaseActivity).reset()
            }
        }
    }

    /**
     * Called before a page request: it updates the host's loading state and notifies the listener,
     * if there is one.
     */
    fun beginRequest() {
        setLoadingVisible(true)
        if (listener != null) {
            listener!!.onRequestBegin()
        }
    }

    /**
     * A null list means the load failed. On a reset only the loading indicator is hidden, and on a
     * page load the adapter marks the load as failed.
     */
    fun onClipsLoaded(clips: List<GifClip>?, reset: Boolean, hasMore: Boolean) {
        if (clips == null) {
            if (reset) {
                setLoadingVisible(false)
            } else {
                adapter.loadMoreFailed()
            }
            return
        }

        // On a reset the list is replaced and position 0 is selected first, then the clip whose id
        // equals selectedClipId replaces it. Example: clips a, b, c with selectedClipId "b" select
        // 0, then 1.
        if (reset) {
            this.clips.clear()
            clipIds.clear()
            appendClips(clips)
            adapter.finishRefresh(hasMore)
            setLoadingVisible(false)
            if (this.clips.isNotEmpty()) {
                adapter.d()
                adapter.selectPosition(0)
                for (i in this.clips.indices) {
                    if (TextUtils.equals(this.clips[i].id, selectedClipId)) {
                        adapter.selectPosition(i)
                        break
                    }
                }
            }
        } else {
            // start is taken before appending, so the inserted range counts only clips that
            // survived de-duplication. Example: 10 clips plus a page of 5 with 2 repeats notify
            // range (10, 3).
            val start = this.clips.size
            appendClips(clips)
            adapter.notifyItemRangeInserted(start, this.clips.size - start)
            adapter.finishLoadMore(hasMore)
        }
    }

    /**
     * Skips null items and known ids; clipIds is updated while adding, so repeats inside one batch
     * are dropped too.
     */
    private fun appendClips(items: List<GifClip?>?) {
        if (items.isNullOrEmpty()) {
            return
        }
        for (clip in items) {
            if (clip == null || clipIds.contains(clip.id)) {
                continue
            }
            this.clips.add(clip)
            clipIds.add(clip.id)
        }
    }

    /**
     * A clip with no made-result URL previews its source playUrl, hides the save button and shows
     * "making" if its taskStatus is 1. Otherwise it previews the made result and marks the button
     * as done.
     */
    private fun showClip(clip: GifClip) {
        currentClip = clip
        updatePreviewSize()
        refreshProgressViews()
        val previewUrl = clip.getSuccessVideoUrl()
        if (TextUtils.isEmpty(previewUrl)) {
            this.previewUrl = clip.playUrl
            // Stops the previous preview before starting the new URL, so only one clip plays at a
            // time.
            if (previewPlaying) {
                previewVideo.stop()
            }
            previewVideo.play(clip.playUrl)
            previewPlaying = true
            shareBtn.visibility = View.GONE
            if (clip.taskStatus == 1) {
                updateMakeButton(3)
            } else {
                updateMakeButton(1)
            }
        } else {
            this.previewUrl = previewUrl
            if (previewPlaying) {
                previewVideo.stop()
            }
            previewVideo.play(previewUrl)
            previewPlaying = true
            // The save button is shown only when this stored flag is true; it defaults to false.
            val show = KvStorage.getAppBoolean("show_gif_save_button_b250", false)
            shareBtn.visibility = if (show) View.VISIBLE else View.GONE
            updateMakeButton(2)
        }
    }

    /**
     * Every adapter selection goes through showClip; a null clip is ignored and leaves the current
     * preview in place.
     */
    private val adapter: GifClipAdapter = GifClipAdapter(clips, object : GifClipAdapter.OnClipSelectListener {
        override fun onClipSelected(position: Int, clip: GifClip?) {
            if (clip != null) {
                showClip(clip)
            }
        }
    })


    override fun share(config: ShareModel) {
        val shareDialog = VideoClipShareDialog()
        // Casts the host to MakeGifActivity to read its gifPackage, so this share path works only
        // inside that activity.
        shareDialog.setData(
                "clip_package",
                (activity as MakeGifActivity).gifPackage,
                null,
                config,
                null)
        shareDialog.show(requireFragmentManager(), "videoClipShareDialog")
    }

    /**
     * 请求[Gif] 的分享信息
     */
    private fun requestShareInfo(profile: Gif?) {
        // Nothing is requested without a gif and a video id. On success the model goes to
        // showGifShare, which may call back here after verification or friend sharing.
        if (profile == null || TextUtils.isEmpty(profile.videoId)) {
            return
        }
        ApiClient.subscribe(ApiClient.createService(ShareApi2::class.java).createShare("share", "video_gif", profile.videoId),
                object : BaseSubscriber<ApiResult<ShareModel>>(this, true) {
                    override fun onSuccess(entity: ApiResult<ShareModel>?) {
                        if (entity == null) {
                            throw Exception("entity is null")
                        }
                        if (entity.data == null) {
                            throw Exception("result data is null")
                        }
                        showGifShare(profile, entity.data)
                    }
                })
    }

    private fun showGifShare(gif: Gif?, model: ShareModel) {
        // Cases are checked in order: verification needed, then friends required for sharing, then
        // the plain share dialog.
        if (model.needVerify()) {
            shareVerifyDialog = ShareVerifyDialog()
            shareVerifyDialog.bind(model, object : ShareVerifyDialog.VerifyListener {
                override fun onVerify(shareModel: ShareModel) {
                    // Uses only the first verify entry; makeStep 1 makes a successful verification
                    // re-request share info instead of starting a make.
                    val info = shareModel.verifyFeatureInfo[0]
                    makeStep = 1
                    featureVerifyService.startVerify((activity as BaseActivity), 17,
                            info.verifyLevel, info.featureId,
                            info.remoteFaceId, null, info.thumbRaw)
                    shareVerifyDialog.dismissDialog()
                }
            })
            shareVerifyDialog.show(parentFragmentManager, "shareVerifyDialog")
        } else if (model.needShareFriend()) {
            if (model.needShareFriendUsers.isEmpty()) {
                showMessage("好友数据异常，请稍后再试")
                return
            }
            val videoId = if (gif != null) gif.videoId else null
            if (videoId == null) {
                return
            }
            val dialog = PreVideoShareFriendDialog(model.needShareFriendUsers, object : PreVideoShareFriendDialog.ShareFriendListener {
                override fun onShare() {
                    var friendIds = ""
                    // Joins the user ids with commas and no trailing comma. Example: users u1, u2
                    // and u3 give "u1,u2,u3".
                    model.needShareFriendUsers.forEachIndexed { index, item ->
                        friendIds += item.userId
                        if (index != model.needShareFriendUsers.size - 1) {
                            friendIds += ","
                        }
                    }
                    ApiClient.subscribe(
                            ApiClient.createService(ShareApi2::class.java).createShareFriend(friendIds, videoId),
                            object : BaseSubscriber<ApiResult<Any>>(this@MakeGifFragment, true) {
                                override fun onSuccess(entity: ApiResult<Any>?) {
                                    // After the friends are recorded, share info is fetched again,
                                    // so showGifShare decides again with the server's updated
                                    // model.
                                    requestShareInfo(gif)
                                }
                            })
                }
            })
            // If the fragment is no longer attached to an activity, the dialog is not shown.
            dialog.show(activity?.supportFragmentManager ?: return, "shareFriendDialog")
        } else {
            if (gif != null) {
                PreGifShareDialog().let {
                    it.bind((activity as BaseActivity), gif, model)
                    it.show(parentFragmentManager, "preGifShareDialog")
                }
            } else {
                Toaster.show("表情信息错误，请售后再试")
            }
        }
    }

    /**
     * 处理选择头像的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 272 is handled here; result 273 clears the photo and other results
        // change nothing. Every result is still forwarded to featureVerifyService below.
        if (requestCode == 272) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The chosen photo comes from MemoryCache, not from the intent; without it the
                    // selection fails with a toast.
                    val media = MemoryCache.get("mem_key_choosed_face") as FeatureMedia?
                    if (media == null) {
                        Toaster.showWithDuration("选择失败", Toast.LENGTH_LONG)
                        return
                    }
                    if (data != null) {
                        // A missing extra falls back to type -1, which makes without showing the
                        // verify dialog.
                        verifyInfo = data.getParcelableExtra<FeatureVerifyInfo>("key_feature_verify_info") ?: FeatureVerifyInfo(-1)
                    }
                    //设置图片展示
                    setSelectedFeature(media)
                    // 开始验证和生成的逻辑
                    checkVerifyAndMake()
                }
                273 -> {
                    setSelectedFeature(null)
                }
                else -> {
                }
            }
        }
        featureVerifyService.handleResult(requestCode, resultCode, data)
    }

    private fun setSelectedFeature(feature: FeatureMedia?) {
        // A null photo or one with a blank id or image path clears the selection and shows the
        // launcher icon instead.
        if (feature == null || StringUtils.isBlank(feature.featureId) || StringUtils.isBlank(feature.imagePath)) {
            val fileDrawable = resources.getDrawable(R.mipmap.ic_launcher)
            ImageLoader.display(fileDrawable, selectedFaceImage)
            selectedFeature = null
            return
        }
        selectedFeature = feature
        val image = feature.imagePath
        ImageLoader.display(image, selectedFaceImage)
        // Status 1 re-enables the button now that selectedFeature is non-null.
        updateMakeButton(1)
    }

    /**
     *
     * @param status 1，没有制作 2,都按钮不可用，。3、制作中，都按钮不可用
     */
    private fun updateMakeButton(status: Int) {
        // Returns early when detached, because the resource lookups below need a context; any
        // status other than 1, 2 or 3 changes nothing.
        if (context == null) {
            return
        }
        if (status == 1) {
            makeBtnText.setText(R.string.make_gif)
            makeBtnText.setTextColor(resources.getColor(R.color.white))
            makeBtnText.isEnabled = selectedFeature != null
        } else if (status == 2) {
            makeBtnText.isEnabled = false
            makeBtnText.setText(R.string.make_success)
            makeBtnText.setTextColor(resources.getColor(R.color.white_opacity_20))
        } else if (status == 3) {
            makeBtnText.isEnabled = false
            makeBtnText.setText(R.string.generate_gif_ing)
            makeBtnText.setTextColor(resources.getColor(R.color.white_opacity_20))
        }
    }

    private fun refreshProgressViews() {
        // Status 1 shows the progress text (for example progress 42 shows "42%"), 3 shows the
        // failure label, and 0 and 2 hide both. Needs currentClip to be set.
        when (currentClip!!.taskStatus) {
            0 -> {
                tvProgress.visibility = View.GONE
                tvFail.visibility = View.GONE
            }
            1 -> {
                tvProgress.visibility = View.VISIBLE
                tvFail.visibility = View.GONE
                tvProgress.text = "${currentClip!!.taskProgress.progress}%"
            }
            2 -> {
                tvProgress.visibility = View.GONE
                tvFail.visibility = View.GONE
            }
            3 -> {
                tvProgress.visibility = View.GONE
                tvFail.visibility = View.VISIBLE
            }
        }
    }

    /***
     * 检查
     */
    private fun checkVerifyAndMake() {
        // Uses the adapter's selected clip rather than currentClip, and returns quietly without a
        // photo or a clip.
        val item = adapter.getSelectedClip()
        val feature = selectedFeature
        if (feature == null || item == null) {
            return
        }

        // 统计事件
        EventTracker.trackMakeGif(item.id, item.packageId, sourcePage, sourceId)
        if (!item.canGenerate(feature)) {
            showMessage("已经生成了")
            return
        }

        if (verifyInfo.type == -1) {
            startGenerate()
            return
        }
        if (verifyInfo.type == 0) {
            showMessage("此照片剩余使用次数不足")
            return
        }
        val chooseDialog = ShareFeatureVerifyAlertDialog()
        // The dialog gets the remaining count in verifyInfo.type; using the photo makes right
        // away, and verifying sets makeStep 2 so a pass calls startGenerate.
        chooseDialog.setMedia(selectedFeature, verifyInfo.type,
                false, object : ShareFeatureVerifyAlertDialog.ShareActionListener {

            override fun onUse(media: FeatureMedia?) {
                startGenerate()
                // Decremented after startGenerate is called. Example: type 3 becomes 2, and at 0
                // the next attempt is blocked with the "not enough uses" message.
                verifyInfo.type -= 1
            }

            override fun onVerify(media: FeatureMedia?) {
                if (media != null) {
                    var url: String? = null
                    var fileA: String? = null
                    // An http or https path is passed as a remote URL and anything else as a local
                    // file, so exactly one of the two is non-null.
                    if (media.imagePath.startsWith("http://") || media.imagePath.startsWith("https://")) { //远程
                        url = media.imagePath
                    } else {   //本地
                        fileA = media.imagePath
                    }
                    makeStep = 2
                    featureVerifyService.startVerify(activity as BaseActivity, 17,
                            verifyInfo.verifyLevel, verifyInfo.featureId, verifyInfo.remoteFaceId, fileA, url)
                } else {
                    showMessage("验证信息有误，请稍后再试")
                }
            }

            override fun onConfirm(media: FeatureMedia?) {}
        })
        chooseDialog.show(parentFragmentManager, "shareFeatureVerifyAlertDialog")
    }


    /**
     * Sends a make request that pairs the clip's first face id with the chosen photo's face id and
     * a friend id. The friend id is the photo's remoteid, or the current user's id if that is
     * empty.
     */
    private fun startGenerate() {
        val item = adapter.getSelectedClip()
        val feature = selectedFeature ?: return
        if (item == null) {
            return
        }

        // The button switches to "making" and the loading dialog opens before the request; onStart
        // and onFailure dismiss the loading dialog.
        generating = true
        loadingDialog = LoadingDialog.showLoading(requireContext(), true)
        updateMakeButton(3)
        var friendId = selectedFeature?.remoteid
        // 选中的头像ID
        val id = selectedFeature?.featureId
        selectedFeatureId = id
        if (TextUtils.isEmpty(friendId)) {
            friendId = AccountManager.getInstance().userId
        }
        if (TextUtils.isEmpty(friendId) || TextUtils.isEmpty(id)) {
            return
        }

        ApiClient
                .subscribe(ApiClient.createService(TaskApi::class.java).createMakeTask(sourcePage, null, item.packageId, item.id, null
                        , CommonUtil.buildFaceIdJsonArray(item.faceIds[0], id, friendId).toString(), 0, 0, null),
                        object : BaseSubscriber<ApiResult<MakeModel>>(this@MakeGifFragment, true) {
                            override fun onSuccess(entity: ApiResult<MakeModel>?) {
                                var directconfig = false
                                if (entity != null) {
                                    val model = entity.data
                                    // Status 4 means the task is queued: the queue dialog opens
                                    // and the task is registered with cancelRetry true. Any other
                                    // status goes through finishMakeRequest, which uses the
                                    // server's timeout.
                                    if (model.status == 4) {
                                        showQueueDialog(model.taskid, model.waitTime, model.waitTaskNum)
                                        registerMakeTask(model, feature, item, true)
                                        directconfig = true
                                    } else {
                                        finishMakeRequest(model, feature, item, false)
                                    }
                                    if (!directconfig) {
                                        // A null VIP value counts as not VIP, so the free-uses
                                        // toast shows; it is skipped for queued tasks.
                                        val userVipInfo = Pay4VipViewModel.payStatusLiveData.value
                                        if (userVipInfo == null || !userVipInfo.isVip) {
                                            ToastHelper.show(requireContext(), "开始云端制作，今日还可免费制作" + model.taskTimes + "次")
                                        }
                                    }
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String?, error: DialogInfo?) {
                                dismissLoading()

                                // Codes 1005 and 1011 skip the default error handling and go to
                                // the queue check in makeWithFeature with the stored face id.
                                // Every other code resets the button to status 1.
                                if (errorCode != 1005 && errorCode != 1011) {
                                    super.onFailure(errorCode, msg, error)
                                    generating = false
                                    updateMakeButton(1)
                                } else {
                                    makeWithFeature(feature, item, selectedFeatureId!!)
                                }
                            }

                            override fun onStart() {
                                super.onStart()
                                dismissLoading()
                            }
                        })
        // Saves the photo and verify info to FeatureConfigs so loadSelectedFeature can restore
        // them later.
        FeatureConfigs.saveShareFeature(selectedFeature?.let { FeatureInfo().apply { featureId = it.featureId; rawThumb = it.imagePath } })
        FeatureConfigs.setShareMedia(selectedFeature)
        FeatureConfigs.setVerifyInfo(verifyInfo)
    }

    /**
     * Called when a task fails with code 1005 or 1011. It does nothing if no clip is selected or
     * no startGenerate has stored a face id yet.
     */
    private fun retryMake() {
        val item = adapter.getSelectedClip()
        val id = selectedFeatureId
        if (item != null && id != null) {
            makeWithFeature(selectedFeature, item, id)
        }
    }

    private fun makeWithFeature(media: FeatureMedia?, item: GifClip, id: String) {
        // Queue status 0 submits at once with mode 1, statuses 1 to 3 open the queue-failure
        // dialog, and any other status does nothing.
        val queueCall = ApiClient.createService(TaskApi::class.java).getTaskQueueInfo(item.id)
        val queue = queueCall.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseSubscriber<ApiResult<MakeQueueInfo>>(this@MakeGifFragment, true) {
                    override fun onSuccess(entity: ApiResult<MakeQueueInfo>?) {
                        // Assumes the response and its data are present; a null entity throws
                        // inside onSuccess.
                        val queueInfo = entity!!.data
                        when (queueInfo.status) {
                            0 -> {
                                submitMakeTask(media, item, id, 1)
                            }
                            1, 2, 3 -> {
                                showMakeQueueFail(media, item, id, queueInfo)
                            }
                        }
                    }
                })
        disposables2.add(queue)
    }


    /**
     * A pass resumes share info (step 1) or making (step 2); a failure only shows a message, and
     * makeStep is left unchanged.
     */
    private val verifyCallback = object : VerifyController.VerifyCallback {
        override fun onVerifyPass() {
            when (makeStep) {
                1 -> {
                    shareVerifyDialog.dismissDialog()
                    requestShareInfo(currentGif)
                }
                2 -> {
                    startGenerate()
                }
            }
        }

        override fun onVerifyFail() {
            showMessage("肖像权验证失败，请稍后再试")
        }
    }


    /**
     * Ignores non-GIF tasks and sets task.status to 1, 3 or 2 before handing the task to
     * applyTaskUpdate, which maps those codes to the UI.
     */
    private class MakeTaskListener(makeGifActivity: MakeGifFragment) : UiTaskListener<MakeGifFragment>(makeGifActivity) {

        override fun onProgress2(task: Task) {
            if (!task.isGifTask) {
                return
            }
            task.status = 1
            target.applyTaskUpdate(task)
        }

        override fun onFailed2(task: Task) {
            if (!task.isGifTask) {
                return
            }
            task.status = 3
            target.generating = false
            target.applyTaskUpdate(task)
            // Same codes that startGenerate sends to the queue check; the retry goes through
            // makeWithFeature again.
            if (task.errorCode == 1005 || task.errorCode == 1011) {
                target.retryMake()
            }
        }

        override fun onFinished2(task: Task) {
            if (!task.isGifTask) {
                return
            }
            task.status = 2
            target.generating = false
            target.applyTaskUpdate(task)
            // Sent only after a successful finish, after the clip and views have been updated.
            BroadcastUtils.sendBroadcastAction("gif.make.success")
        }
    }

    private var taskListener: MakeTaskListener = MakeTaskListener(this)

    /**
     * Closes any queue dialog and the loading dialog before registering; feature must be non-null
     * because of the !!.
     */
    private fun finishMakeRequest(model: MakeModel, feature: FeatureMedia?, item: GifClip, cancelRetry: Boolean) {
        if (queueDialog != null && queueDialog!!.isAdded) {
            queueDialog!!.dismissDialog()
        }
        dismissLoading()
        registerMakeTask(model, feature!!, item, cancelRetry)
    }

    private fun submitMakeTask(feature: FeatureMedia?, item: GifClip, id: String?, vipModel: Int) {
        // Runs the blocking requestMakeGif on the io scheduler and delivers the result on the main
        // thread. Exceptions thrown inside create, such as the IOException or the null check in
        // requestMakeGif, reach the subscriber as errors.
        val task = Flowable.create({ emitter: FlowableEmitter<ApiResult<MakeModel>> ->
            emitter.onNext(requestMakeGif(item, id, vipModel))
            emitter.onComplete()
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseSubscriber<ApiResult<MakeModel>>(this@MakeGifFragment, true) {
                    override fun onSuccess(entity: ApiResult<MakeModel>?) {
                        val model = entity!!.data
                        // Direct submits always register with cancelRetry true, like queued tasks
                        // from startGenerate.
                        finishMakeRequest(model, feature, item, true)
                    }

                    override fun onFailure(errorCode: Int, msg: String?, error: DialogInfo?) {
                        super.onFailure(errorCode, msg, error)
                    }
                })
        disposables2.add(task)
    }

    /**
     * Uses execute(), so it blocks; it runs only inside submitMakeTask's io-scheduled Flowable.
     * Unlike startGenerate, the friend id is always the current user's id.
     */
    @Throws(IOException::class)
    private fun requestMakeGif(item: GifClip, id: String?, vipMode: Int): ApiResult<MakeModel> {
        // 统计事件
        EventTracker.trackMakeGif(item.id, item.packageId, sourcePage, sourceId)
        val apiResult: ApiResult<MakeModel>? = ApiClient.createService(TaskApi::class.java)
                .createMakeTaskCall(sourcePage, null, item.packageId, item.id, null,
                        CommonUtil.buildFaceIdJsonArray(item.faceIds[0], id, AccountManager.getInstance().userId).toString(), 0, vipMode, null, 0)
                .execute().body()
        ZaoLog.logDebugTag(tag, "---->>makeGif:" + if (apiResult != null && apiResult.data != null) apiResult.data else apiResult?.message)
        // Throws if the response body was null; the error reaches the subscriber through the
        // Flowable.
        return apiResult!!
    }

    private fun registerMakeTask(model: MakeModel, feature: FeatureMedia, item: GifClip, cancelRetry: Boolean) {
        // Storing the task id on the clip is what lets applyTaskUpdate and onDestroy find this
        // clip for later task events.
        item.currentTaskId = model.taskid
        item.setSuccessFeature(feature)
        // cancelRetry true passes false as the last argument; otherwise the server's timeoutTime
        // is passed.
        if (cancelRetry) {
            TaskManager.getInstance().startTask(model.taskid, 1, item.cover, false)
        } else {
            TaskManager.getInstance().startTask(model.taskid, 1, item.cover, model.timeoutTime)
        }
    }

    private fun applyTaskUpdate(task: Task) {
        // Finds the clip whose currentTaskId matches and copies status and progress onto it. The
        // clip on screen is redrawn directly; others get an adapter payload of 101 (done), 102
        // (failed) or [100, percent] (progress).
        for ((position, clip) in clips.withIndex()) {
            if (!TextUtils.equals(clip.currentTaskId, task.taskId)) {
                continue
            }
            clip.taskStatus = task.status
            clip.taskProgress = task.progress

            when (task.status) {
                2 -> {
                    dismissQueueDialog()
                    // The result URL and video id are copied only when progress is present, so a
                    // finish without progress changes only the status.
                    if (task.progress != null) {
                        clip.setSuccessVideoUrl(task.progress!!.url)
                        clip.setVideoid(task.progress.videoId)
                        if (TextUtils.equals(currentClip!!.currentTaskId, task.taskId)) {
                            showClip(clip)
                            updateMakeButton(2)
                            refreshProgressViews()
                        } else {
                            adapter.notifyItemChanged(position, 101)
                        }
                    }
                }
                3 -> {
                    dismissQueueDialog()
                    if (TextUtils.equals(currentClip!!.currentTaskId, task.taskId)) {
                        updateMakeButton(1)
                        refreshProgressViews()
                    } else {
                        adapter.notifyItemChanged(position, 102)
                    }
                }
                1 -> {
                    // Progress status 4 means still queued: only the queue dialog numbers are
                    // refreshed and the button stays as it is.
                    if (task.progress.status == 4) {
                        if (queueDialog != null && queueDialog!!.isAdded) {
                            queueDialog!!.showQueueInfo(task.progress.waitTime, task.progress.waitTaskNum)
                        }
                    } else {
                        dismissQueueDialog()
                        if (TextUtils.equals(currentClip!!.currentTaskId, task.taskId)) {
                            updateMakeButton(3)
                            refreshProgressViews()
                        } else {
                            adapter.notifyItemChanged(position, listOf(100, task.progress.progress))
                        }
                    }
                }
            }

            // Stops after the first match, since each task id belongs to one clip.
            break
        }
    }

    private fun dismissQueueDialog() {
        if (queueDialog != null && queueDialog!!.isAdded) {
            queueDialog!!.dismissDialog()
        }
    }

    private fun loadSelectedFeature() {
        // A null verify info keeps the current value; the photo is always reapplied, including a
        // null one.
        val feature = FeatureConfigs.getSelectedMedia()
        val info = FeatureConfigs.getVerifyInfo()
        if (info != null) {
            verifyInfo = info
        }
        setSelectedFeature(feature)
    }

    private fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    fun setSelectedClipId(selectedClipId: String?) {
        // Read only during a reset in onClipsLoaded, so it must be set before the first page
        // arrives.
        this.selectedClipId = selectedClipId
    }

    fun setSourcePage(sourcePage: String?) {
        // A null value throws instead of being stored; sourceId follows the same rule.
        if (sourcePage == null) {
            throw NullPointerException()
        }
        this.sourcePage = sourcePage
    }

    fun setSourceId(sourceId: String?) {
        if (sourceId == null) {
            throw NullPointerException()
        }
        this.sourceId = sourceId
    }

    private fun showQueueDialog(taskId: String, waitTime: Int, waitNum: Int) {
        // Giving up in the dialog calls fetchTaskStatus, which cancels the queued task on the
        // server.
        queueDialog = MakeQueueDialogFragment(waitTime, waitNum, false, object : MakeQueueDialogFragment.QueueListener {
            override fun onGiveUp() {
                fetchTaskStatus(taskId)
            }
        })
        queueDialog!!.show(parentFragmentManager, "MakeQueue")
    }

    /**
     * 取消排队中的任务
     */
    private fun fetchTaskStatus(taskId: String) {
        // On success it also cancels the local schedule, closes the queue dialog, and resets the
        // current clip to status 0 with an enabled button.
        val subscribeWith = ApiClient.createService(TaskApi::class.java).cancelTask(taskId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseSubscriber<ApiResult<JsonElement>>(this, true) {
                    override fun onSuccess(entity: ApiResult<JsonElement>?) {
                        TaskManager.getInstance().cancelScheduled(taskId)
                        if (queueDialog != null && queueDialog!!.isAdded) {
                            queueDialog!!.dismissDialog()
                        }
                        currentClip!!.taskStatus = 0
                        updateMakeButton(1)
                        refreshProgressViews()
                    }
                })
        disposables2.add(subscribeWith)
    }

    fun showMakeQueueFail(media: FeatureMedia?, gifClip: GifClip, id: String?, queueinfo: MakeQueueInfo) {
        // Choosing the VIP queue resubmits with mode 1; closing the dialog resets the current
        // clip's status and the button.
        MakeQueueFailDialogFragment(queueinfo, object : MakeQueueFailDialogFragment.FailListener {
            override fun onVipQueue() {
                submitMakeTask(media, gifClip, id, 1)
            }

            override fun onDismiss() {
                currentClip!!.taskStatus = 0
                updateMakeButton(1)
            }
        }).show(requireFragmentManager(), "MakeQueueFailDialog")
    }


    /**
     * Fits the longer side to 140dp and scales the other by the aspect ratio. Example: 320x180
     * gives ratio 0.5625, and at 3 px per dp the size is 420x236. Missing, zero or negative sizes
     * leave the layout unchanged.
     */
    private fun updatePreviewSize() {
        if (currentClip == null) {
            return
        }
        if (currentClip!!.width <= 0 || currentClip!!.height <= 0) {
            return
        }
        val params = previewLayout.layoutParams
        val maxWidth = ViewUtils.dpToPx(140f)
        val maxHeight = ViewUtils.dpToPx(140f)
        // 宽大于高
        if (currentClip!!.width > currentClip!!.height) {
            val ratio = (1f * currentClip!!.height) / (currentClip!!.width)
            params.width = maxWidth
            params.height = (maxWidth * ratio).toInt()
        } else if (currentClip!!.width < currentClip!!.height) {
            val ratio = (1f * currentClip!!.width) / (currentClip!!.height)
            params.height = maxHeight
            params.width = (maxHeight * ratio).toInt()
        } else {
            params.width = maxWidth
            params.height = maxHeight
        }
    }

    /**
     * Only the GIF share path is used: no video is offered, getShareGif returns currentGif, and
     * showShareDialog does nothing.
     */
    override fun getShareVideo(): Video? {
        return null
    }

    override fun getShareGif(): Gif? {
        return currentGif
    }

    override fun showShareDialog(shareWayType: String, clipId: String?, videoId: String?) {}

    override fun getHostActivity(): Activity? {
        return activity
    }

    companion object
}

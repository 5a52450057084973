/*
 * Sets up its state in onCreate from the intent extras and the handed-over list presenter. It then
 * shows the list's clips right away or waits for makePresenter to deliver one clip through
 * showClip. showPager builds the pager adapter over the shared clips list. Each page selection
 * then updates the header and may load more clips, which arrive through the event bus or
 * showRecommendClips. A make runs in this order: a page sets makingFaces and calls submitMake, the
 * queue check answers in showQueueStatus, a retry calls makeVideo again with the saved face array,
 * and showMakeResult records the faces, starts the task and closes the screen.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tellavo.zao.R
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.db.MakeVideoFeature
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.database.repository.MakeVideoFeatureRepository
import com.tellavo.zao.models.upload.MakeModel
import com.tellavo.zao.models.uservideo.MakeRetryModel
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.ui.base.QueueStatusActivity
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog
import com.tellavo.zao.ui.share.dialog.VideoClipShareDialog
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.optional.Optional
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.adapter.MakeVideoPagerAdapter
import com.tellavo.zao.video.contract.VideoEditContract
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import com.tellavo.zao.video.presenter.MakeVideoPresenterImpl
import com.tellavo.zao.video.widget.MakeVideoPager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import java.util.UUID

/**
 * Template detail / make screen: a vertical pager of clips (MakeVideoPagerAdapter pages of
 * MakeVideoFragmentV2). The clips come from the list presenter handed over in sharedPresenter, or
 * from a single clip id or join code loaded here. "Make" checks the queue, creates the task, hands
 * it to TaskManager and returns RESULT_OK under request code 273.
 */
open class MakeVideoActivityV2 : QueueStatusActivity(), VideoEditContract.View2, VideoPlayFragment.PlaybackListener {

    /** List presenter holding the clips to page through; null for a single-clip launch. */
    var presenter: BaseVideoClipPresenter<*>? = null
    /**
     * Built in onCreate after super.onCreate and tied to the lifecycle. Click handlers and
     * callbacks use it, so it must exist before they fire.
     */
    lateinit var makePresenter: MakeVideoPresenterImpl
    var moreActionDialog: ZaoBtmListDialog? = null
    private var shareDialog: VideoClipShareDialog? = null
    /** Set once no recommended clip follows the last page. */
    private var endReached = false

    private lateinit var pager: MakeVideoPager
    private lateinit var titleView: TextView
    private lateinit var uploadNameView: TextView
    private var collectView: ImageView? = null
    private var pagerAdapter: MakeVideoPagerAdapter? = null
    /**
     * The clips being paged, handed to the adapter in showPager. getCurrentClip and onClipSelected
     * index into it by pager position.
     */
    private val clips = ArrayList<Optional<VideoClip>>()

    /**
     * clipId follows the selected page. sourceClipId keeps the clip the screen opened with, and
     * lastClipId the one shown before; all three go into the recommendation request.
     */
    private var clipId: String = ""
    private var sourceClipId: String = ""
    private var lastClipId: String = ""
    /**
     * One random id per screen instance, sent with every recommendation request made from it.
     */
    private val browseSession = UUID.randomUUID().toString()
    /**
     * Face array of the last queue check, kept so onQueueRetry can make the video without
     * rebuilding it.
     */
    private var pendingFaceArray: JSONArray? = null
    /**
     * Set in submitMake and read for its cover when the task starts in showMakeResult or
     * showRetryResult.
     */
    private var makingClip: VideoClip? = null
    /** Chosen face media of the make in flight; each is recorded for the result's face guide. */
    var makingFaces: List<FeatureMedia> = emptyList()

    override var joinCode: String = ""
    var statusSourceType = ""
    var statusSourceData: String? = null
    var logMap: String? = null
    var isMagicImage = false

    companion object Launcher {
        /**
         * Request code for every startActivityForResult here, so the caller can match the
         * RESULT_OK set in showMakeResult.
         */
        const val REQUEST_MAKE = 273

        /** List presenter handed over by the list screen that starts this one. */
        @JvmField
        var sharedPresenter: BaseVideoClipPresenter<*>? = null

        /**
         * videoClipPresenter reads and writes the same field as sharedPresenter. Both are cleared
         * when the next instance is created.
         */
        @JvmStatic
        var videoClipPresenter: BaseVideoClipPresenter<*>?
            get() = sharedPresenter
            set(value) {
                sharedPresenter = value
            }

        /**
         * launcher and FACTORY both return the companion itself.
         */
        val launcher get() = this
        val FACTORY get() = this

        /**
         * Optional values are added only when non-null. onCreate falls back to "" for a missing
         * clip id or source type and to null for the other strings.
         */
        private fun intentOf(context: Context, clipId: String, sourceType: String?, sourceData: String?, logMap: String?): Intent {
            val intent = Intent(context, MakeVideoActivityV2::class.java)
            intent.putExtra("extra_clip_id", clipId)
            if (sourceType != null) intent.putExtra("statics_source_type", sourceType)
            if (sourceData != null) intent.putExtra("statics_source_data", sourceData)
            if (logMap != null) intent.putExtra("statistic_log_map", logMap)
            return intent
        }

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, clipId: String, sourceType: String, sourceData: String?, logMap: String? = null) {
            activity.startActivityForResult(intentOf(activity, clipId, sourceType, sourceData, logMap), REQUEST_MAKE)
        }

        /**
         * Returns without starting anything when the activity or clip id is null.
         */
        @JvmStatic
        fun launch(activity: Activity?, clipId: String?, sourceType: String, sourceData: String?) {
            if (activity == null || clipId == null) return
            start(activity, clipId, sourceType, sourceData)
        }

        @JvmStatic
        fun startWithSource(activity: Activity, clipId: String, sourceType: String, sourceData: String?) {
            start(activity, clipId, sourceType, sourceData)
        }

        @JvmStatic
        fun startWithLogMap(activity: Activity, clipId: String, sourceType: String, sourceData: String?, logMap: String?) {
            start(activity, clipId, sourceType, sourceData, logMap)
        }

        /**
         * Same intent as start plus the magic-image flag, which onCreate passes to
         * MakeVideoPresenterImpl.
         */
        @JvmStatic
        fun startMagicImage(activity: Activity, clipId: String, sourceType: String, sourceData: String?, logMap: String?) {
            val intent = intentOf(activity, clipId, sourceType, sourceData, logMap)
            intent.putExtra("extra_is_magic_image", true)
            activity.startActivityForResult(intent, REQUEST_MAKE)
        }

        /** Opens a published material clip; a non-Activity context starts it without a result. */
        @JvmStatic
        fun startPublish(context: Context, clipId: String, sourceData: String?, logMap: String?, fromPublish: Boolean) {
            // The source type is "publish" only when fromPublish is true; otherwise no source type
            // extra is sent.
            val intent = intentOf(context, clipId, if (fromPublish) "publish" else null, sourceData, logMap)
            // Only an Activity can start for a result. Any other context needs
            // FLAG_ACTIVITY_NEW_TASK and gets no result back.
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_MAKE)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun startForPublishResult(activity: Activity, clipId: String, sourceData: String?, logMap: String?, fromPublish: Boolean) {
            startPublish(activity, clipId, sourceData, logMap, fromPublish)
        }

        /** Opens the clip behind a join ("together") code. */
        @JvmStatic
        fun launch(context: Context, joinCode: String) {
            // No clip id is sent, so onCreate moves on to the join-code branch unless a
            // handed-over presenter already has clips.
            val intent = Intent(context, MakeVideoActivityV2::class.java)
            intent.putExtra("statics_source_type", "together")
            intent.putExtra("extra_join_code", joinCode)
            // This path always uses startActivity, so even an Activity caller gets no result.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = R.layout.activity_make_video_v2

    /**
     * Extras are read and the shared presenter is taken before super.onCreate. The static field is
     * then cleared, so a later launch cannot pick up this list by mistake.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.apply {
            clipId = getStringExtra("extra_clip_id") ?: ""
            joinCode = getStringExtra("extra_join_code") ?: ""
            statusSourceType = getStringExtra("statics_source_type") ?: ""
            statusSourceData = getStringExtra("statics_source_data")
            logMap = getStringExtra("statistic_log_map")
            isMagicImage = getBooleanExtra("extra_is_magic_image", false)
        }
        sourceClipId = clipId
        if (presenter == null) {
            presenter = sharedPresenter
        }
        sharedPresenter = null
        super.onCreate(savedInstanceState)
        makePresenter = MakeVideoPresenterImpl(lifecycle, this, clipId, null, logMap, isMagicImage)
        lifecycle.addObserver(makePresenter)
        EventBus.register(this)

        // The source order is fixed: the list presenter's clips win, then the clip id, then the
        // join code. With none of them the screen finishes at once.
        val listClips = presenter?.clipOptions()
        if (!listClips.isNullOrEmpty()) {
            clips.addAll(listClips)
            // The index is clamped to the list. With 5 clips, selectedIndex 9 becomes 4 and -1
            // becomes 0; the list is non-empty here, so the range is valid.
            showPager(presenter!!.selectedIndex.coerceIn(0, clips.size - 1))
        } else if (!TextUtils.isEmpty(clipId)) {
            makePresenter.loadClip(clipId, null)
        } else if (!TextUtils.isEmpty(joinCode)) {
            makePresenter.loadClipByJoinCode(joinCode)
        } else {
            Toaster.showResource(R.string.video_unavailable)
            finish()
        }
    }

    override fun initComponents(savedInstanceState: Bundle?) {
        super.initComponents(savedInstanceState)
        bindViews()
    }

    open fun bindViews() {
        pager = findViewById(R.id.make_video_pager)
        titleView = findViewById(R.id.video_title)
        uploadNameView = findViewById(R.id.video_upload_name)
        collectView = findViewById(R.id.iv_collect)
        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.lin_report)?.setOnClickListener { makePresenter.loadReportModels() }
        findViewById<View>(R.id.shareLayout)?.setOnClickListener {
            val id = getCurrentClip()?.id ?: return@setOnClickListener
            makePresenter.onResult(id, VideoClipShareDialog.TYPE_CLIP_MP4)
        }
        // The favourite is flipped locally before the request. For example, collectedVal 1 gives
        // collect = false and sets 0, and the header then shows the icon unselected.
        collectView?.setOnClickListener {
            val clip = getCurrentClip() ?: return@setOnClickListener
            val collect = clip.collectedVal != 1
            clip.collectedVal = if (collect) 1 else 0
            // The presenter's clip id is set first, so setFavorite acts on the clip on screen.
            makePresenter.setClipId(clip.id)
            makePresenter.setFavorite(collect)
            updateHeader()
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onClipSelected(position)
            }
        })
    }

    /**
     * A new adapter is built over the shared clips list. onClipSelected is called directly so the
     * header and load-ahead also run for the first page, which the page-change listener may not
     * report.
     */
    private fun showPager(index: Int) {
        val adapter = MakeVideoPagerAdapter(supportFragmentManager, clips, statusSourceType, logMap,
                statusSourceData, null, -1, true)
        pagerAdapter = adapter
        pager.adapter = adapter
        pager.currentItem = index
        onClipSelected(index)
    }

    /**
     * Returns without changes when the position is outside the list or the slot holds no clip.
     */
    private fun onClipSelected(position: Int) {
        val clip = clips.getOrNull(position)?.orElse(null) ?: return
        lastClipId = clipId
        clipId = clip.id ?: ""
        updateHeader()
        // Near the end of the list ask for more: the list presenter's next page, or the
        // recommendations for a single-clip launch.
        if (position >= clips.size - 2) {
            val listPresenter = presenter
            if (listPresenter != null) {
                if (listPresenter.hasMore) listPresenter.loadMoreIfIdle()
            } else if (!endReached && !TextUtils.isEmpty(clipId)) {
                makePresenter.loadRecommendClip(clipId, sourceClipId, emptyList(), browseSession, clipId, lastClipId, null)
            }
        }
    }

    /**
     * pager is lateinit, so this returns null before bindViews has run, as well as for an empty
     * slot.
     */
    fun getCurrentClip(): VideoClip? {
        if (!::pager.isInitialized) return null
        return clips.getOrNull(pager.currentItem)?.orElse(null)
    }

    fun getUploadNameView(): TextView = uploadNameView

    open fun updateHeader() {
        val clip = getCurrentClip() ?: return
        titleView.text = clip.title
        // An empty upload name clears the label instead of showing "@ 上传".
        uploadNameView.text = if (TextUtils.isEmpty(clip.upload_name)) "" else "@${clip.upload_name} 上传"
        collectView?.isSelected = clip.collectedVal == 1
    }

    open fun findCachedView(id: Int): View? = findViewById(id)

    fun playCoverAnimation(bitmap: Bitmap, y: Int) {
        // The cover of the clip being made stays on screen while the task starts.
    }

    fun onClipCompleted(clipId: String?) {
    }

    fun shouldCountPlay(): Boolean = true

    /**
     * Called by a page: checks the queue for this clip, then makes it with the chosen faces.
     */
    fun submitMake(clip: VideoClip, faceArray: JSONArray) {
        makingClip = clip
        makePresenter.setClipId(clip.id)
        makePresenter.checkMakeQueue(faceArray, clip.id!!)
    }

    /**
     * Runs on the main thread. Events whose data is not a list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        // 8: the list presenter loaded more clips
        if (event.type == 8) {
            @Suppress("UNCHECKED_CAST")
            val more = event.data as? List<Optional<VideoClip>> ?: return
            pagerAdapter?.appendClips(more)
        }
    }

    /**
     * Before the pager exists there is no adapter, and the result goes no further than the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The face chooser (272) answers the activity; the page that opened it takes the face.
        pagerAdapter?.currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Unregisters from the bus, which was registered in onCreate, so a finished screen gets no
     * more load events.
     */
    override fun onDestroy() {
        EventBus.unregister(this)
        super.onDestroy()
    }

    /**
     * Both moves stay in bounds, so at the first or last page the call does nothing.
     */
    override fun onPrevious() {
        if (pager.currentItem > 0) pager.currentItem = pager.currentItem - 1
    }

    override fun onNext() {
        if (pager.currentItem < clips.size - 1) pager.currentItem = pager.currentItem + 1
    }

    // ---- VideoEditContract.View2 ----

    override fun showClip(clip: VideoClip?) {
        // A missing clip closes the screen only if nothing is shown yet; while pages are on screen
        // it is ignored.
        if (clip == null || TextUtils.isEmpty(clip.id)) {
            if (clips.isEmpty()) {
                Toaster.showResource(R.string.video_unavailable)
                finish()
            }
            return
        }
        // Only the first delivered clip builds the pager; later calls leave the list unchanged.
        // sourceClipId is reset to the clip actually loaded, which matters for a join-code launch
        // with no clip id.
        if (clips.isEmpty()) {
            clips.add(Optional.of(clip))
            sourceClipId = clip.id!!
            showPager(0)
        }
    }

    override fun onClipMissing() {
        Toaster.showResource(R.string.video_unavailable)
    }

    /**
     * The parameter clips shadows the field of the same name; the new clips go to the adapter
     * only.
     */
    override fun showRecommendClips(clips: List<VideoClip>) {
        pagerAdapter?.appendClips(clips.map { Optional.of(it) })
    }

    override fun showReportModels(reports: ArrayList<ReportModel>) {
        val dialog = BottomReportDialog.newInstance(clipId, reports)
        dialog.show(supportFragmentManager, "report")
    }

    /**
     * The face array is saved before the queue info is handled, so a later onQueueRetry can resend
     * it.
     */
    override fun showQueueStatus(faceArray: JSONArray, info: MakeQueueInfo) {
        pendingFaceArray = faceArray
        handleQueueInfo(info)
    }

    /**
     * Does nothing when no queue check has stored a face array.
     */
    override fun onQueueRetry() {
        val faceArray = pendingFaceArray ?: return
        makePresenter.makeVideo(faceArray, 2, joinCode)
    }

    /**
     * One MakeVideoFeature row is stored per face in makingFaces, with makeStatus 2 and the guide
     * flag off, before the task starts. The screen then returns RESULT_OK to the caller under
     * REQUEST_MAKE.
     */
    override fun showMakeResult(model: MakeModel, isCancelRequest: Boolean) {
        // An empty task id means no task was created, so the screen stays open.
        if (TextUtils.isEmpty(model.taskid)) return
        val dao = MakeVideoFeatureRepository().makeVideoFeatureDao
        makingFaces.forEach {
            val videoFeature = MakeVideoFeature()
            videoFeature.featureId = it.featureId
            videoFeature.featureOwnerType = it.featureOwnerType
            videoFeature.makeStatus = 2
            videoFeature.setShowGuide(false)
            dao.insert(videoFeature)
        }
        TaskManager.getInstance().startTask(model.taskid, 0, makingClip?.cover, model.timeoutTime)
        setResult(RESULT_OK)
        finish()
    }

    override fun showRetryResult(model: MakeRetryModel) {
        // The retried task is watched as a new one, with the cover of the clip being made.
        TaskManager.getInstance().startTask(model.taskid, 0, makingClip?.cover)
    }

    override fun onTaskRemoved() {
        Toaster.show("已取消制作")
    }

    override fun showVideo(video: Video) {
        VideoPreviewAct.launchVideo(this, video.videoId, video.clipId, video.mode == 1)
    }

    /**
     * endReached is checked before it is set, so the toast shows only the first time.
     */
    override fun showEmpty() {
        // No clip follows the last page: said once, and no more are asked for.
        if (!endReached) Toaster.show("没有更多了")
        endReached = true
    }

    /** The template's share sheet, with its clip code (as MakeAlbumActivity shows an album's). */
    override fun share(shareModel: ShareModel) {
        shareDialog?.dismissDialog()
        val dialog = VideoClipShareDialog()
        dialog.setData(VideoClipShareDialog.TYPE_CLIP_MP4, null, getCurrentClip(), shareModel, statusSourceType)
        dialog.showSafely(supportFragmentManager, "videoClipShareDialog")
        shareDialog = dialog
    }
}

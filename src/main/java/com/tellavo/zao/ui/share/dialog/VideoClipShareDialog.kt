/*
 * Shows a share sheet for one item: a short video clip or a set of album images (both identified
 * by videoClip.id), or a gif package (identified by gifPackage.packageId). setData must run before
 * the dialog becomes ready, because onDialogReady reads the lateinit shareModel. When the dialog
 * is ready, it shows or hides the share-code row and loads sessions on an IO thread. It maps those
 * sessions to ShareUserModel rows and fills a horizontal user list on the main thread, where a tap
 * calls the matching ShareApi2 endpoint and tracks a per-row status. The copy-code button and the
 * share-way list both go through presenter.share with a channel string, and the session
 * subscription is kept in disposables until onDestroy.
 */
package com.tellavo.zao.ui.share.dialog

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.database.repository.SessionRepository
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.models.im.ShareUserModel
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.adapter2.ShareUserAdapter
import com.tellavo.zao.ui.share.adapter.ShareWayAdapter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.mm.util.StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * 分享短视频、相册图片、gif包的窗口实现类
 */
class VideoClipShareDialog : BaseShareDialog(), MvpCallback {

    /**
     * One of the three companion constants. It decides which id is sent (clip id or package id)
     * and which ShareApi2 call runs; any other value makes every branch below do nothing.
     */
    private var shareClipType = TYPE_CLIP_MP4

    /**
     * videoClip serves both TYPE_CLIP_MP4 and TYPE_ALBUM_IMAGE, while gifPackage serves
     * TYPE_CLIP_PACKAGE. Several paths dereference the matching one with !!, so it must be
     * non-null for the chosen type.
     */
    private var videoClip: VideoClip? = null
    private var gifPackage: GifPackage? = null

    /**
     * Reading this before setData has run throws UninitializedPropertyAccessException.
     */
    private lateinit var shareModel: ShareModel

    /**
     * Passed unchanged to presenter.share and presenter.logShare.
     */
    private var sourcePage: String? = null

    /**
     * Stores the arguments as given. Nothing checks that the non-null item matches shareClipType,
     * so the caller must keep them consistent.
     */
    fun setData(shareClipType: String, gifPackage: GifPackage?, videoClip: VideoClip?, shareModel: ShareModel, sourcePage: String?) {
        this.shareClipType = shareClipType
        this.gifPackage = gifPackage
        this.videoClip = videoClip
        this.shareModel = shareModel
        this.sourcePage = sourcePage
    }

    override fun getLayoutResId2(): Int {
        return R.layout.dialog_share_video_clip
    }

    /**
     * shareUserAdapter is assigned only when the session list is non-empty; with no sessions it
     * stays uninitialized.
     */
    lateinit var shareUserRv: RecyclerView
    lateinit var shareUserAdapter: ShareUserAdapter
    lateinit var shareRv: RecyclerView

    lateinit var shareCodeTv: TextView
    lateinit var shareUserEmptyTv: TextView
    lateinit var shareWayLineView: View
    lateinit var shareCodeDescTv: View


    /**
     * Both lists scroll horizontally and are not reversed.
     */
    override fun initViews() {
        shareUserRv = findView(R.id.shareUserRv)
        shareUserRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        shareRv = findView(R.id.shareRv)
        shareRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        shareCodeTv = findView(R.id.shareCodeTv)
        shareUserEmptyTv = findView(R.id.shareUserEmptyTv)
        shareWayLineView = findView(R.id.shareWayLineView)
        shareCodeDescTv = findView(R.id.shareCodeDescTv)

    }

    /**
     * 600 dp, converted to pixels for the current screen density by ViewUtils.dpToPx.
     */
    override fun getPeekHeight(): Int {
        return ViewUtils.dpToPx(600f)
    }

    override fun onViewCreatedExtra() {
        super.onViewCreatedExtra()
        // The copy-code tap does nothing once the dialog is detached (context is null). Video
        // clips and album images send videoClip.id, but they are tracked under different labels:
        // "video_clip" versus "album_images_clip". Gif packages send packageId and are tracked as
        // "gif_package" with a null first id.
        shareCodeTv.setOnClickListener {
            if (context == null)
                return@setOnClickListener

            if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4) || TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                presenter.share(videoClip!!.id, shareClipType, "copy_code", false, sourcePage)
                if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                    EventTracker.trackShare("copy_code", "video_clip", videoClip!!.id, videoClip!!.id, videoClip!!.title, false)
                }
                if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                    EventTracker.trackShare("copy_code", "album_images_clip", videoClip!!.id, videoClip!!.id, videoClip!!.title, false)
                }
            }
            if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                presenter.share(gifPackage!!.packageId, shareClipType, "copy_code", false, sourcePage)
                if (gifPackage != null) {
                    EventTracker.trackShare("copy_code", "gif_package", null, gifPackage!!.packageId, gifPackage!!.name, false)
                }
            }
        }

    }

    override fun onDialogReady() {
        super.onDialogReady()

        // The code row is shown only when shareCode exists and its content is non-empty. For
        // example, content "A1B2" produces the label "复制素材代码 A1B2" (copy material code A1B2).
        if (shareModel.shareCode == null || StringUtils.isEmpty(shareModel.shareCode.content)) {
            shareCodeDescTv.visibility = View.GONE
            shareCodeTv.visibility = View.GONE
            shareWayLineView.visibility = View.GONE
        } else {
            shareCodeDescTv.visibility = View.VISIBLE
            shareCodeTv.visibility = View.VISIBLE
            shareWayLineView.visibility = View.VISIBLE
            shareCodeTv.text = "复制素材代码 " + shareModel.shareCode.content
        }

        // subscribeOn moves both SessionLoader and the map step onto the IO scheduler, and
        // observeOn moves only the Consumer to the main thread, where it may touch views. Errors
        // from loading or mapping reach ErrorConsumer instead of the UI.
        val disposable = Observable
            .create(SessionLoader)
            .subscribeOn(Schedulers.io())
            .map(SessionToShareUserMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ArrayList<ShareUserModel>> { users ->
                if (users.size == 0) {
                    // With no sessions, only the empty-state text appears and no adapter is
                    // attached.
                    shareUserEmptyTv.visibility = View.VISIBLE
                } else {
                    // The listener captures this same users list, so users[position] and the
                    // adapter row at position refer to the same ShareUserModel.
                    shareUserAdapter = ShareUserAdapter(users)
                    shareUserRv.adapter = shareUserAdapter
                    shareUserAdapter.setListener(object : ShareUserAdapter.OnShareUserClickListener {
                        override fun onItemClick(position: Int, model: ShareUserModel?) {
                            // The row is set to -1 while the request runs. onSuccess sets 1 and
                            // onFailure resets it to 0, and each change is followed by notifyItemChanged
                            // so the row redraws.
                            model?.status = -1
                            // gifPackage is checked first, so it wins if both items are set. Album
                            // images are tracked here as "video_clip", not as "album_images_clip".
                            if (gifPackage != null) {
                                EventTracker.trackShare("in_app", "gif_package", null, gifPackage!!.packageId, gifPackage!!.name, false)
                            } else if (videoClip != null) {
                                EventTracker.trackShare("in_app", "video_clip", videoClip!!.id, videoClip!!.id, videoClip!!.title, false)
                            }
                            // Redraws the row so the in-progress status (-1) becomes visible
                            // before the request starts.
                            shareUserAdapter.notifyItemChanged(position)
                            // Sends the clip id to the tapped user's userId through
                            // shareVideoClipToUser.
                            if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                                // 短视频
                                if (videoClip == null)
                                    return
                                ApiClient.subscribe(ApiClient.createService(ShareApi2::class.java)
                                    .shareVideoClipToUser(users[position].userId, videoClip!!.id),
                                    object : BaseSubscriber<ApiResult<Any>>(this@VideoClipShareDialog, true) {
                                        // Marks the row as shared (status 1), redraws it, and logs
                                        // the share through the "in_app" channel with the clip id.
                                        override fun onSuccess(result: ApiResult<Any>) {
                                            users[position].status = 1
                                            shareUserAdapter.notifyItemChanged(position)
                                            presenter.logShare(videoClip!!.id, shareClipType, null, "in_app", sourcePage)
                                        }

                                        // Hands the failure message to openUrl, then resets the
                                        // row to status 0 and redraws it.
                                        override fun onFailure(code: Int, msg: String, dialog: DialogInfo?) {
                                            openUrl(msg)
                                            users[position].status = 0
                                            shareUserAdapter.notifyItemChanged(position)
                                        }
                                    })
                            }
                            // Sends packageId through shareGifPackageToUser and follows the same
                            // status sequence of -1, then 1 or 0.
                            if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                                // gif包
                                if (gifPackage == null)
                                    return
                                ApiClient.subscribe(
                                    ApiClient.createService(ShareApi2::class.java)
                                        .shareGifPackageToUser(users[position].userId, gifPackage!!.packageId),
                                    object : BaseSubscriber<ApiResult<Any>>(this@VideoClipShareDialog, true) {
                                        override fun onSuccess(result: ApiResult<Any>) {
                                            users[position].status = 1
                                            shareUserAdapter.notifyItemChanged(position)
                                            // On success, logs the package id rather than a clip
                                            // id.
                                            presenter.logShare(gifPackage!!.packageId, shareClipType, null, "in_app", sourcePage)
                                        }

                                        override fun onFailure(code: Int, msg: String, dialog: DialogInfo?) {
                                            openUrl(msg)
                                            users[position].status = 0
                                            shareUserAdapter.notifyItemChanged(position)
                                        }

                                    })
                            }
                            // Album images reuse videoClip.id and call shareAlbumImagesToUser.
                            if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                                if (videoClip == null) {
                                    return
                                }
                                ApiClient.subscribe(
                                    ApiClient.createService(ShareApi2::class.java)
                                        .shareAlbumImagesToUser(users[position].userId, videoClip!!.id),
                                    object : BaseSubscriber<ApiResult<Any>>(this@VideoClipShareDialog, true) {
                                        override fun onSuccess(result: ApiResult<Any>) {
                                            users[position].status = 1
                                            shareUserAdapter.notifyItemChanged(position)
                                            presenter.logShare(videoClip!!.id, shareClipType, null, "in_app", sourcePage)
                                        }

                                        override fun onFailure(code: Int, msg: String, dialog: DialogInfo?) {
                                            openUrl(msg)
                                            users[position].status = 0
                                            shareUserAdapter.notifyItemChanged(position)
                                        }
                                    })
                            }
                        }
                    })
                }
            }, ErrorConsumer)
        disposables.add(disposable)

        // Each ShareWayModel becomes a tappable item that is routed to shareByWay.
        val shareWays = shareModel.shareWays
        val shareWayAdapter = ShareWayAdapter(shareWays, object : ShareWayAdapter.OnShareWayClickListener {
            override fun onShareWayClick(shareWayModel: ShareWayModel) {
                shareByWay(shareWayModel)
            }
        })
        shareRv.adapter = shareWayAdapter
        // The separator line is hidden when there are no share ways, even if the share-code row
        // above made it visible.
        if (shareWayAdapter.itemCount == 0) {
            shareWayLineView.visibility = View.GONE
        }
    }

    /**
     * Collects the session-list subscription from onDialogReady. Once it is disposed, RxJava
     * disposes anything added later right away.
     */
    private val disposables = CompositeDisposable()

    /**
     * Disposing here cancels a pending session load, so its main-thread Consumer cannot touch
     * views after the dialog is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Passes model.type on as the channel string, together with the id chosen by shareClipType.
     * For example, "qq" with TYPE_CLIP_PACKAGE calls presenter.share(packageId, "clip_package",
     * "qq", false, sourcePage). A type outside the five listed makes no share call but is still
     * tracked below.
     */
    private fun shareByWay(model: ShareWayModel) {
        when (model.type) {
            "weixin" -> {
                if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                    presenter.share(videoClip!!.id, shareClipType, "weixin", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                    presenter.share(gifPackage!!.packageId, shareClipType, "weixin", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                    presenter.share(videoClip!!.id, shareClipType, "weixin", false, sourcePage)
                }
            }
            "qzone" -> {
                if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                    presenter.share(videoClip!!.id, shareClipType, "qzone", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                    presenter.share(gifPackage!!.packageId, shareClipType, "qzone", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                    presenter.share(videoClip!!.id, shareClipType, "qzone", false, sourcePage)
                }
            }
            "weibo" -> {
                if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                    presenter.share(videoClip!!.id, shareClipType, "weibo", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                    presenter.share(gifPackage!!.packageId, shareClipType, "weibo", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                    presenter.share(videoClip!!.id, shareClipType, "weibo", false, sourcePage)
                }
            }
            "qq" -> {
                if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                    presenter.share(videoClip!!.id, shareClipType, "qq", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                    presenter.share(gifPackage!!.packageId, shareClipType, "qq", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                    presenter.share(videoClip!!.id, shareClipType, "qq", false, sourcePage)
                }
            }
            "weixin_friend" -> {
                if (TextUtils.equals(shareClipType, TYPE_CLIP_MP4)) {
                    presenter.share(videoClip!!.id, shareClipType, "weixin_friend", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_CLIP_PACKAGE)) {
                    presenter.share(gifPackage!!.packageId, shareClipType, "weixin_friend", false, sourcePage)
                }
                if (TextUtils.equals(shareClipType, TYPE_ALBUM_IMAGE)) {
                    presenter.share(videoClip!!.id, shareClipType, "weixin_friend", false, sourcePage)
                }
            }
        }
        // Tracking happens after routing, uses model.type as the channel, and prefers gifPackage
        // over videoClip just as the in-app tap does.
        if (gifPackage != null) {
            EventTracker.trackShare(model.type, "gif_package", null, gifPackage!!.packageId, gifPackage!!.name,
                false)
        } else if (videoClip != null) {
            EventTracker.trackShare(model.type, "video_clip", videoClip!!.id, videoClip!!.id, videoClip!!.title,
                false)
        }
    }

    /**
     * Emits a single list from SessionRepository().findNewFriendSessions() and never calls
     * onComplete. Because this runs inside Observable.create, an exception thrown by the query is
     * delivered to onError and ends up in ErrorConsumer.
     */
    private object SessionLoader : ObservableOnSubscribe<List<Session>> {
        override fun subscribe(emitter: ObservableEmitter<List<Session>>) {
            emitter.onNext(SessionRepository().findNewFriendSessions())
        }
    }

    /**
     * Builds one ShareUserModel per session, in the same order, from the session user's avatar,
     * name, remarkname and userId. A session with a null user throws at the !!, and RxJava routes
     * that exception from map to ErrorConsumer, so no rows are shown.
     */
    private object SessionToShareUserMapper : Function<List<Session>, ArrayList<ShareUserModel>> {
        override fun apply(t: List<Session>): ArrayList<ShareUserModel> {
            return toShareUsers(t)
        }

        private fun toShareUsers(sessions: List<Session>): ArrayList<ShareUserModel> {
            val shareUsers = ArrayList<ShareUserModel>()
            for (session in sessions) {
                shareUsers.add(ShareUserModel(session.user!!.avatar, session.user!!.name, session.user!!.remarkname, session.user!!.userId))
            }
            return shareUsers
        }
    }

    /**
     * Only logs under the tag "VideoClipShareDialog". The user list stays unset and the
     * empty-state text stays hidden.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ZaoLog.logException("VideoClipShareDialog", e)
        }

    }

    /**
     * These values are compared with shareClipType through TextUtils.equals and are also sent to
     * presenter.share and logShare as the content type.
     */
    companion object {

        const val TYPE_ALBUM_IMAGE = "album_images"
        const val TYPE_CLIP_PACKAGE = "clip_package"
        const val TYPE_CLIP_MP4 = "clip_mp4"
    }
}

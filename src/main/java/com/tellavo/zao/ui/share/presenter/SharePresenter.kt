/*
 * Runs share actions for a share dialog view. It asks the share API for a ShareItem, then picks a
 * platform helper from the share-way type and the item's shareType, and reports each share through
 * logShareDetail and logShareEvent. The GIF and video paths first request storage permission. They
 * then reuse a non-empty cached file, or fetch one through GifFetcher or GifDownloader as
 * Flowables run by subscribeTo. The view is the shared state: it supplies the host activity and
 * the share gif and video, and it receives dialog and loading calls. Results arrive after async
 * work, so many callbacks check isActivityAlive before they touch the host.
 */
package com.tellavo.zao.ui.share.presenter

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.ShareConfig
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.share.ShareCodeStore
import com.tellavo.zao.ui.share.ShareHelper
import com.tellavo.zao.ui.share.WeChatShareHelper
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.ui.share.sharedata.ShareItem
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.toast.Toaster
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

/**
 * Share Presenter
 */
class SharePresenter(private var view: ShareDialogContract.ShareDialogView) : BasePresenter() {

    /**
     * One ShareListener instance is passed to every QQ and Qzone share call, so all of those
     * shares show the same completion, error and cancel toasts.
     */
    private val listener = ShareListener()

    /**
     * Passes empty activity and task ids; shareByPlatform only puts those ids into the request for
     * source "activity_video".
     */
    fun share(id: String, source: String, shareWayType: String, together: Boolean, logMap: String?) {
        shareByPlatform(id, source, shareWayType, together, "", "", logMap)
    }

    /**
     * 分享到外部第三方网站
     *
     * @param id    分享对象的 id
     * @param source source
     */
    fun shareByPlatform(id: String, source: String, shareWayType: String,
                        together: Boolean, activityId: String, taskId: String, logMap: String?) {
        // The request always carries source and share_way_type; the id goes under a key chosen by
        // source. For example, source "video_mp4" with together=true gives videoid=id and
        // together="1". A source not listed here sends no id at all.
        val map = HashMap<String, String>()
        map["source"] = source
        map["share_way_type"] = shareWayType
        when (source) {
            "clip_package" -> map["packageid"] = id
            "clip_mp4" -> {
                map["clipid"] = id
                // TextUtils.isEmpty is true for null as well, so the !! runs only on a non-empty
                // string.
                if (!TextUtils.isEmpty(logMap)) {
                    map["logmap"] = logMap!!
                }
            }
            "album_images" -> {
                map["clipid"] = id
                if (!TextUtils.isEmpty(logMap)) {
                    map["logmap"] = logMap!!
                }
            }
            "video_mp4" -> {
                map["videoid"] = id
                map["together"] = if (together) "1" else "0"
            }
            "video_gif" -> map["videoid"] = id
            "activity_video" -> {
                map["videoid"] = id
                map["activityid"] = activityId
                map["taskid"] = taskId
            }
            else -> {
            }
        }
        subscribeTo(ApiClient.createService(ShareApi2::class.java).getShareInfo(map), object : BaseSubscriber<ApiResult<ShareItem>>(view, true) {
            override fun onSuccess(data: ApiResult<ShareItem>?) {
                // A non-null ApiResult is assumed here. A result whose data field is null ends the
                // flow with no share and no log.
                val shareItem = data!!.data
                if (shareItem != null) {
                    // The request is async and the activity may be destroyed by the time it
                    // returns; in that case nothing is shared or logged.
                    if (!isActivityAlive) return
                    val shareInfo = shareItem.shareInfo
                    // The outer when picks the platform and the inner when picks the server's
                    // shareType. Any pair not listed, such as weixin_friend with gif or weibo with
                    // anything but manual, does nothing and logs nothing.
                    when (shareWayType) {
                        "weixin" ->
                            when (shareItem.shareType) {
                                "manual" -> {
                                    // handleSourceAction only prepares content and shows the
                                    // dialog, so the share is logged right away, before the user
                                    // acts on the dialog.
                                    handleSourceAction(shareWayType, source, shareInfo, together)
                                    logShareDetail(id, source, shareInfo.desc, "weixin", activityId, taskId, logMap)
                                }
                                "miniprogram" -> {
                                    // The miniprogram cover is loaded with asMiniprogram=true.
                                    // web_url!! expects the server to send a URL for this share
                                    // type.
                                    loadShareBitmap(shareInfo, true, object : BitmapCallback {
                                        override fun onBitmap(bmp: Bitmap) {
                                            WeChatShareHelper.instance.shareWebpage(shareInfo, bmp, shareInfo.web_url!!, true, true)
                                            logShareDetail(id, source, shareInfo.desc, "weixin", activityId, taskId, logMap)
                                        }
                                    })
                                }
                                "gif" -> requestStoragePermission(object : FileCallback {
                                    override fun onFileReady(file: File) {
                                        WeChatShareHelper.instance.shareGif(file)
                                        logShareDetail(id, source, shareInfo.desc, "weixin", activityId, taskId, logMap)
                                    }

                                    // In the code shown, onFailure is called only when the
                                    // permission is denied; a failed download shows its own toast
                                    // instead.
                                    override fun onFailure() {
                                        Toaster.show("分享失败，请稍后再试")
                                    }
                                })
                                "text" -> {
                                    WeChatShareHelper.instance.shareText(shareInfo, true)
                                    logShareDetail(id, source, shareInfo.desc, "weixin", activityId, taskId, logMap)
                                }
                                "link" -> loadShareBitmap(shareInfo, false, object : BitmapCallback {
                                    override fun onBitmap(bmp: Bitmap) {
                                        WeChatShareHelper.instance.shareWebpage(shareInfo, bmp, shareInfo.web_url!!, true, false)
                                        logShareDetail(id, source, shareInfo.desc, "weixin", activityId, taskId, logMap)
                                    }
                                })
                            }
                        "qq" ->
                            when (shareItem.shareType) {
                                "gif" -> requestStoragePermission(object : FileCallback {
                                    override fun onFileReady(file: File) {
                                        // The file arrives after the permission prompt and the
                                        // download, so the host is checked again before
                                        // getHostActivity()!! runs.
                                        if (!isActivityAlive) return
                                        ShareHelper.instance.shareGif(
                                                this@SharePresenter.view.getHostActivity()!!, file, listener)
                                        logShareDetail(id, source, shareInfo.desc, "qq", activityId, taskId, logMap)
                                    }

                                    override fun onFailure() {
                                        Toaster.show("分享失败，请稍后再试")
                                    }
                                })
                                "manual" -> {
                                    handleSourceAction(shareWayType, source, shareInfo, together)
                                    logShareDetail(id, source, shareInfo.desc, "qq", activityId, taskId, logMap)
                                }
                                else -> {
                                    // Any other shareType is shared as a web page. The third
                                    // argument to shareWeb is true here and false in the qzone
                                    // branch.
                                    if (!isActivityAlive) return
                                    ShareHelper.instance.shareWeb(
                                            this@SharePresenter.view.getHostActivity()!!, shareInfo, true,
                                            shareInfo.web_url, listener)
                                    logShareDetail(id, source, shareInfo.desc, "qq", activityId, taskId, logMap)
                                }
                            }
                        "qzone" ->
                            when (shareItem.shareType) {
                                "manual" -> {
                                    handleSourceAction(shareWayType, source, shareInfo, together)
                                    logShareDetail(id, source, shareInfo.desc, "qzone", activityId, taskId, logMap)
                                }
                                else -> {
                                    if (!isActivityAlive) return
                                    ShareHelper.instance.shareWeb(
                                            this@SharePresenter.view.getHostActivity()!!, shareInfo, false,
                                            shareInfo.web_url, listener)
                                    logShareDetail(id, source, shareInfo.desc, "qzone", activityId, taskId, logMap)
                                }
                            }
                        "weixin_friend" ->
                            when (shareItem.shareType) {
                                "text" -> {
                                    WeChatShareHelper.instance.shareText(shareInfo, false)
                                    logShareDetail(id, source, shareInfo.desc, "weixin_friend", activityId, taskId, logMap)
                                }
                                "link" -> loadShareBitmap(shareInfo, false, object : BitmapCallback {
                                    override fun onBitmap(bmp: Bitmap) {
                                        WeChatShareHelper.instance.shareWebpage(shareInfo, bmp, shareInfo.web_url!!, false, false)
                                        logShareDetail(id, source, shareInfo.desc, "weixin_friend", activityId, taskId, logMap)
                                    }
                                })
                                "manual" -> {
                                    handleSourceAction(shareWayType, source, shareInfo, together)
                                    logShareDetail(id, source, shareInfo.desc, "weixin_friend", activityId, taskId, logMap)
                                }
                            }
                        "weibo" ->
                            when (shareItem.shareType) {
                                "manual" -> {
                                    handleSourceAction(shareWayType, source, shareInfo, together)
                                    logShareDetail(id, source, shareInfo.desc, "weibo", activityId, taskId, logMap)
                                }
                                else -> {
                                }
                            }
                        "copy_link" -> {
                            // The copied link is also recorded in ShareCodeStore; copy_code below
                            // does the same with shareText instead of web_url.
                            ShareHelper.instance.copyText(shareInfo.web_url, shareInfo.copyLinkToast)
                            ShareCodeStore.addShareCode(shareInfo.web_url)
                            logShareDetail(id, source, shareInfo.desc, "copy_link", activityId, taskId, logMap)
                        }
                        "copy_code" -> {
                            ShareHelper.instance.copyText(shareInfo.shareText, shareInfo.copyCodeToast)
                            ShareCodeStore.addShareCode(shareInfo.shareText)
                            logShareDetail(id, source, shareInfo.desc, "copy_code", activityId, taskId, logMap)
                        }
                    }
                }
            }
        })
    }

    /**
     * pageName is the source passed to shareByPlatform. Text-like sources copy shareText and open
     * the dialog at once. video_gif opens it only after the GIF file is ready. The video sources
     * download first unless together is set. bannedTitle and bannedMessage must be non-null for
     * any branch that shows the dialog. Sources not listed do nothing.
     */
    private fun handleSourceAction(shareType: String, pageName: String, shareInfo: ShareConfig, together: Boolean) {
        when (pageName) {
            "clip_package", "clip_mp4", "album_images", "add_friend" -> {
                ShareHelper.instance.copyText(shareInfo.shareText)
                view.showShareDialog(shareType, shareInfo.bannedTitle!!, shareInfo.bannedMessage!!)
            }
            "video_gif" -> { //gif
                // The onFailure below is empty, so a denied permission ends this path with no
                // message.
                requestStoragePermission(object : FileCallback {
                    override fun onFileReady(file: File) {
                        Toaster.showResource(R.string.gif_has_exists)
                        view.showShareDialog(shareType, shareInfo.bannedTitle!!, shareInfo.bannedMessage!!)
                    }

                    override fun onFailure() {}
                })
            }
            "activity_video", "video_mp4" -> if (together) {
                ShareHelper.instance.copyText(shareInfo.shareText)
                view.showShareDialog(shareType, shareInfo.bannedTitle!!, shareInfo.bannedMessage!!)
            } else {
                // The video to download comes from view.getShareVideo(), which must not be null here.
                downloadVideo(view.getShareVideo()!!, object : PathCallback {
                    // The dialog opens only after a successful download; a failed one is already
                    // toasted by WeakDownloadListener.onError.
                    override fun onPathReady(path: String) {
                        view.showShareDialog(shareType, shareInfo.bannedTitle!!, shareInfo.bannedMessage!!)
                    }

                    override fun onFailure() {}
                })
            }
        }
    }

    /**
     * Loads the thumbnail inside a Flowable, because submit().get() blocks until Glide finishes.
     * The miniprogram cover is decoded at full size in RGB_565, while the icon is sized to
     * 120x120. An exception thrown by get() reaches the subscriber as an error, so onFailure shows
     * the toast and callback.onBitmap is not called.
     */
    private fun loadShareBitmap(entity: ShareConfig, asMiniprogram: Boolean, callback: BitmapCallback) {
        val listener = FlowableOnSubscribe<Bitmap> {
            var bmp: Bitmap? = null
            bmp = if (asMiniprogram) {
                Glide.with(view.getHostActivity()!!).asBitmap()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .load(entity.miniprogramCover)
                        .submit().get()
            } else {
                Glide.with(view.getHostActivity()!!).asBitmap().load(entity.icon).submit(120, 120).get()
            }
            if (bmp != null) {
                // The log records the bitmap size and whether this ran on the main looper.
                ZaoLog.logError("缩略图下载完成 " + bmp.width + ":" + bmp.height + "  是否主线程 " +
                        (Looper.getMainLooper() == Looper.myLooper()))
            }
            // If the load returns null, the launcher icon is used instead, so the callback always
            // receives some bitmap.
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(AppDirs.getApplication().resources, R.mipmap.ic_launcher)
            }
            it.onNext(bmp!!)
        }
        // One bitmap at most is emitted, so the LATEST strategy drops nothing.
        val flowable = Flowable.create(listener, BackpressureStrategy.LATEST)
        subscribeTo(flowable, object : BaseSubscriber<Bitmap>(view, true) {
            override fun onSuccess(bmp: Bitmap) {
                callback.onBitmap(bmp)
            }

            override fun onFailure(errCode: Int, errorMessage: String?, dialogInfo: DialogInfo?) {
                Toaster.show("分享失败，请稍后再试")
            }
        })
    }

    /**
     * 检查是否有权限下载
     */
    private fun requestStoragePermission(callback: FileCallback) {
        // With no host activity nothing happens and the callback is never called. Otherwise a
        // granted permission goes on to downloadGif and a denied one calls callback.onFailure.
        // Both GIF sharing and saveGifToAlbum go through here.
        val activity = view.getHostActivity()
        if (activity != null) {
            val hint = activity.getString(R.string.permission_storage_des)
            val permission = PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, hint,
                    activity.getString(R.string.permission_common_request_hint, hint))
            PermissionUtil.getInstance().requestPermission(activity, permission,
                    object : PermissionUtil.SingleResultCallback {
                        override fun onResult(granted: Boolean, isFirstTime: Boolean) {
                            if (granted) {
                                downloadGif(callback)
                            } else {
                                callback.onFailure()
                            }
                        }
                    })
        }
    }

    /**
     * 下载GIF
     *
     * @param callback 文件下载完成的callback
     */
    private fun downloadGif(callback: FileCallback) {
        // The video id comes from view.getShareGif(), which must not be null here.
        val gif = view.getShareGif()!!
        // The video file and the GIF file are both keyed by the same videoId, so each GIF has one
        // fixed intermediate video path.
        val videoFile = FilePathUtil.getVideoFile(gif.videoId)
        val gifFile = FilePathUtil.getGifFile(gif.videoId)
        // A non-empty GIF on disk is reused with no network work; a zero-length file is treated as
        // missing and fetched again.
        if (gifFile.exists() && gifFile.length() > 0) {
            callback.onFileReady(gifFile)
            return
        }
        view.hideLoading()
        val listener = GifFetcher(videoFile, gifFile, gif)
        val flowable = Flowable.create(listener, BackpressureStrategy.LATEST)
        subscribeTo(flowable, object : BaseSubscriber<File>(view, true) {
            // The intermediate video is deleted once the GIF exists, so only the GIF stays on
            // disk. A failure only shows a toast and never calls callback.onFailure.
            override fun onSuccess(file: File?) {
                if (videoFile != null && videoFile.exists()) {
                    videoFile.delete()
                }
                ImageUtils2.scanFile(file!!.absolutePath)
                callback.onFileReady(file)
            }

            override fun onFailure(errCode: Int, errorMessage: String?, dialogInfo: DialogInfo?) {
                Toaster.showResource(R.string.save_video_failed)
            }
        })
    }

    /**
     * 处理GIF保存
     */
    fun saveGifToAlbum() {
        // Uses the same permission and download path as GIF sharing; GifSaveCallback then scans
        // the file and shows a toast.
        requestStoragePermission(GifSaveCallback())
    }

    /**
     * A denied permission shows the save-failed toast; a missing host does nothing.
     */
    fun saveVideo() {
        if (view.getHostActivity() == null) return
        val activity = view.getHostActivity()
        if (activity != null) {
            val hint = activity.getString(R.string.permission_storage_des)
            val permission = PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, hint,
                    activity.getString(R.string.permission_common_request_hint, hint))
            PermissionUtil.getInstance().requestPermission(activity, permission,
                    object : PermissionUtil.SingleResultCallback {
                        override fun onResult(granted: Boolean, isFirstTime: Boolean) {
                            if (granted) {
                                saveVideoFile()
                            } else {
                                Toaster.showResource(R.string.save_video_failed)
                            }
                        }
                    })
        }
    }

    /**
     * 下载视频
     */
    private fun saveVideoFile() {
        // The video path is keyed by the share gif's videoId, and GifDownloader writes gif.url
        // into it. A non-empty file that already exists only shows a toast, with no download.
        val gif = view.getShareGif()!!
        val videoFile = FilePathUtil.getVideoFile(gif.videoId)
        if (videoFile.exists() && videoFile.length() > 0) {
            Toaster.showResource(R.string.video_has_exists)
            return
        }
        val listener = GifDownloader(gif, videoFile)
        val flowable = Flowable.create(listener, BackpressureStrategy.LATEST)
        subscribeTo(flowable, object : BaseSubscriber<File>(view, true) {
            // The downloaded file is passed to ImageUtils2.scanFile before the toast is shown.
            override fun onSuccess(file: File?) {
                ImageUtils2.scanFile(file!!.absolutePath)
                Toaster.showResource(R.string.video_has_exists)
            }

            override fun onFailure(errCode: Int, errorMessage: String?, dialogInfo: DialogInfo?) {
                Toaster.showResource(R.string.save_video_failed)
            }
        })
    }

    /**
     * With no host activity nothing happens and callback is never called. Otherwise the view and
     * callback are wrapped in a WeakDownloadListener for ShareHelper.
     */
    fun downloadVideo(video: Video, callback: PathCallback?) {
        val activity = view.getHostActivity()
        if (activity != null) {
            ShareHelper.instance.downloadVideo(activity, video.videoId, video.url,
                    WeakDownloadListener(view, callback))
        }
    }

    /**
     * True only when a host exists and it is not destroyed; callbacks that arrive after async work
     * check this before they use the host.
     */
    private val isActivityAlive: Boolean
        get() = view.getHostActivity() != null && !view.getHostActivity()!!.isDestroyed

    /**
     * host is held weakly and checked on every event; callback is held strongly, as nothing else
     * holds the caller's callback while the download runs. The error toast is shown even when the
     * host is gone.
     */
    class WeakDownloadListener(host: MvpCallback, private val callback: PathCallback?) : ShareHelper.ShareListener {
        /**
         * Assigned in init from the constructor's host, so the listener never keeps the view alive
         * on its own.
         */
        private val hostRef: WeakReference<MvpCallback?>

        /**
         * The downloading message is shown only while the host is still referenced.
         */
        override fun onStart() {
            val host = hostRef.get()
            if (host != null) {
                val tips = AppDirs.getApplication().getString(R.string.downloading)
                host.showMessage(tips)
            }
        }

        /**
         * The host is reset before the path is delivered; the callback still runs if the host is
         * gone.
         */
        override fun onSuccess(path: String) {
            val host = hostRef.get()
            host?.reset()
            callback?.onPathReady(path)
        }

        /**
         * onError does not call reset on the host.
         */
        override fun onError(error: Throwable) {
            Toaster.showResource(R.string.save_video_failed)
            callback?.onFailure()
        }

        override fun onFinish() {
            val host = hostRef.get()
            host?.reset()
        }

        init {
            hostRef = WeakReference(host)
        }
    }

    /**
     * Receives the thumbnail that loadShareBitmap loaded, or the launcher icon if the load
     * returned null.
     */
    interface BitmapCallback {
        fun onBitmap(bmp: Bitmap)
    }

    /**
     * In the code shown, onFileReady gets a non-empty GIF file, and onFailure comes only from a
     * denied storage permission.
     */
    interface FileCallback {
        fun onFileReady(file: File)
        fun onFailure()
    }

    /**
     * onPathReady gets the path that ShareHelper reports; onFailure comes from
     * WeakDownloadListener.onError.
     */
    interface PathCallback {
        fun onPathReady(path: String)
        fun onFailure()
    }

    /**
     * 为了调用share的接口
     *
     * @param id     分享对象的 id
     * @param source 来自哪个页面
     */
    fun logShare(id: String, source: String, desc: String?, shareType: String, logMap: String?) {
        // Sends no activity, task or picture ids, so the report carries only the source-based id
        // and the logmap.
        logShareEvent(id, source, desc, shareType, null, null, null, logMap)
    }

    /**
     * 为了调用share的接口
     *
     * @param id     分享对象的 id
     * @param source 来自哪个页面
     */
    fun logShareDetail(id: String, source: String, desc: String?, shareType: String,
                       activityId: String?, taskid: String?, logMap: String?) {
        // picId is always null here, so reports made through this method never include picid.
        logShareEvent(id, source, desc, shareType, activityId, taskid, null, logMap)
    }

    /**
     * 为了调用share的接口
     *
     * @param id     分享对象的 id
     * @param source 来自哪个页面
     * @param desc   分享文字
     */
    fun logShareEvent(id: String, source: String, desc: String?, shareType: String,
                      activityId: String?, taskId: String?, picId: String?, logMap: String?) {
        // A null desc becomes "" so that share_content is always sent as a non-null string.
        var desc: String? = desc
        if (desc == null) {
            desc = ""
        }
        val map = HashMap<String, String>()
        map["source"] = source
        // Unlike the request in shareByPlatform, logmap is sent here for any source, as long as it
        // is non-empty.
        if (!TextUtils.isEmpty(logMap)) {
            map["logmap"] = logMap!!
        }
        // The id key follows the source as in shareByPlatform. "album_images_pic" is also accepted
        // here, and null activity or task ids for activity_video are sent as "". Other sources
        // send no id.
        when (source) {
            "video_mp4" -> map["videoid"] = id
            "video_gif" -> map["videoid"] = id
            "clip_mp4" -> {
                map["clipid"] = id
                if (!TextUtils.isEmpty(picId)) {
                    map["picid"] = picId!!
                }
            }
            "album_images", "album_images_pic" -> {
                map["clipid"] = id
                if (!TextUtils.isEmpty(picId)) {
                    map["picid"] = picId!!
                }
            }
            "clip_package" -> map["packageid"] = id
            "activity_video" -> {
                map["videoid"] = id
                map["activityid"] = if (activityId == null) "" else activityId
                map["taskid"] = if (taskId == null) "" else taskId
            }
            else -> {
            }
        }
        map["share_type"] = shareType
        map["share_content"] = desc
        // The report is fire-and-forget: it runs on the io scheduler, its result is dropped by
        // EmptyConsumer, and errors are only printed by ErrorPrinter. The subscription is handed
        // to addDisposable.
        addDisposable(ApiClient.createService(ShareApi2::class.java).reportShare(map)
                .subscribeOn(Schedulers.io())
                .subscribe(EmptyConsumer.instance, ErrorPrinter.instance))
    }
}

/*
 * Shares content to QQ and QQ Zone through the Tencent SDK, copies text to the clipboard,
 * downloads a video to local storage and hands local files to the system share sheet. The Tencent
 * instance is created on first use and reused. Each QQ share stores its listener so that
 * onActivityResult can hand the SDK's result back to it, which means the hosting activity must
 * forward its results after a share. downloadVideo chains a storage permission request into
 * DownloadMapper, which either reuses a cached file or downloads one through FileFetcher on the IO
 * scheduler. SuccessConsumer and ErrorConsumer then report to the ShareListener, and an empty path
 * string marks failure throughout the chain.
 */
package com.tellavo.zao.ui.share

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.tellavo.zao.R
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.DownloadApi
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.ShareConfig
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.FileUtils
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.videoplayer.PlayerConfig
import com.mm.util.StringUtils2
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

object ShareHelper {

    /** The name callers reach the object by, from Kotlin and Java alike. */
    @JvmField
    val instance = this

    /**
     * Created by getTencentApi on first use and kept for the life of the process.
     */
    private var tencentApi: Tencent? = null
    /**
     * Listener of the most recent QQ share; every share call replaces it, and onActivityResult
     * hands SDK results to it.
     */
    private var callback: IUiListener? = null

    /**
     * Sends a local image file to QQ with req_type 5, naming the app from the app_name resource;
     * always returns true because the SDK reports the outcome through the listener.
     */
    fun shareGif(activity: Activity, gifFile: File, listener: IUiListener) : Boolean {
        val param = Bundle()
        param.putInt("req_type", 5)
        param.putString("imageLocalUrl", gifFile.absolutePath)
        param.putString("appName", AppDirs.getApplication().getString(R.string.app_name))
        if (ZaoLog.isEnabled()) {
            ZaoLog.logDebug("分享参数 $param")
        }
        callback = listener
        getTencentApi().shareToQQ(activity, param, listener)
        return true
    }

    fun shareWeb(activity: Activity, info: ShareConfig, share2Q: Boolean, imageUrl: String?, listener: IUiListener) {

        // A null or empty image URL ends the share with a failure toast before any listener is
        // stored.
        if (StringUtils2.isEmpty(imageUrl)) {
            Toaster.show("分享失败，请稍后再试")
            return
        }

        // Only reached with a non-empty value; the check lets the compiler treat imageUrl as
        // non-null below.
        if (imageUrl == null) {
            return
        }

        callback = listener

        // Builds with req_type 1; imageUrl becomes the targetUrl of the share, while the picture
        // comes from info.icon.
        val param = buildParams(info, 1, share2Q, imageUrl)

        // true goes to a QQ chat, false to QQ Zone.
        if (share2Q) {
            getTencentApi().shareToQQ(activity, param, listener)
        } else {
            getTencentApi().shareToQzone(activity, param, listener)
        }
    }

    private fun buildParams(info: ShareConfig, mode: Int, share2Q: Boolean, jumpUrl: String): Bundle {
        val params = Bundle()

        params.putInt("req_type", mode)
        params.putString("title", info.content)
        params.putString("summary", info.desc)
        params.putString("targetUrl", jumpUrl)

        // QQ takes one image string and QQ Zone takes a list, so on the QQ Zone path info.icon
        // must not be null or the !! throws.
        if (share2Q) {
            params.putString("imageUrl", info.icon)
        } else {
            val imageUrls = ArrayList<String>()
            imageUrls.add(info.icon!!)
            params.putStringArrayList("imageUrl", imageUrls)
        }
        if (ZaoLog.isEnabled()) {
            ZaoLog.logDebug("分享参数 $params")
        }
        return params
    }

    /**
     * Does nothing until a share has stored a listener; must be called from the hosting activity's
     * onActivityResult.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callback?.let { Tencent.onActivityResultData(requestCode, resultCode, data, it) }
    }

    private fun getTencentApi(): Tencent {
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", AppDirs.getApplication())
        }
        return tencentApi!!
    }

    /**
     * Empty or null text copies nothing and shows no toast; a non-empty msg replaces the default
     * confirmation toast.
     */
    fun copyText(shareText: String?, msg: String?) {
        if (StringUtils2.isEmpty(shareText)) {
            return
        }

        val cm = AppDirs.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText("ZAO", shareText)
        cm?.primaryClip = clipData
        if (TextUtils.isEmpty(msg)) {
            Toaster.show("已复制")
        } else {
            Toaster.show(msg)
        }
    }

    fun copyText(shareText: String?) {
        copyText(shareText, null)
    }

    /**
     * Turns FileFetcher's outcome into the file path, or into an empty string that SuccessConsumer
     * treats as failure.
     */
    private class PathMapper(private val file: File) : Function<Boolean, String> {
        override fun apply(downloadSuccess: Boolean): String {
            return if (downloadSuccess) {
                file.absolutePath
            } else {
                ""
            }
        }
    }

    /**
     * Emits a Boolean once PermissionUtil reports back; it is true only when every requested
     * permission was granted.
     */
    private class PermissionSubscriber(private val context: Context, private val permission: PermissionUtil.Permission?) : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            PermissionUtil.getInstance().requestPermission(context, permission,
                    PermissionCallback(emitter))
        }
    }

    private class PermissionCallback(private val emitter: ObservableEmitter<Boolean>) : PermissionUtil.SingleResultCallback {
        override fun onResult(allGranted: Boolean, isPermanentlyDeclined: Boolean) {
            emitter.onNext(allGranted)
        }
    }

    /**
     * Chooses the path source from the permission result: a denial yields an empty path, and a
     * non-empty file already at FilePathUtil.getVideoFile(videoId) is returned at once without
     * calling onStart.
     */
    private class DownloadMapper(
            private val videoId: String,
            private val listener: ShareListener,
            private val videoUrl: String) : Function<Boolean, Observable<String>> {

        override fun apply(permissionOk: Boolean): Observable<String> {
            if (permissionOk) {

                val videoFile = FilePathUtil.getVideoFile(videoId)

                val downloaded = videoFile.exists() && videoFile.length() > 0

                return if (downloaded) {
                    Observable.just(videoFile.absolutePath)
                } else {
                    // onStart fires only when a network download actually begins.
                    listener.onStart()
                    // The download runs on the IO thread, and results move to the main thread
                    // before mapping, so the listener callbacks run there.
                    downloadToFile(videoUrl, videoFile)
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(PathMapper(videoFile))
                }
            } else {
                return Observable.just("")
            }
        }

    }

    private fun downloadToFile(url: String, path: File): Observable<Boolean> {

        return Observable.create(FileFetcher(path, url))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Tries the player's proxy URL first and falls back to the source URL only if building or
     * fetching the proxy URL throws; a false result from fetchToFile is emitted as is.
     */
    private class FileFetcher constructor(val file: File, val url: String) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            // A non-empty file counts as done without any network access.
            if (file.exists() && file.length() > 0) {
                emitter.onNext(true)
            } else {
                val proxyUrl: String
                try {
                    proxyUrl = PlayerConfig.toProxyUrl(url)
                    emitter.onNext(fetchToFile(proxyUrl, file))
                } catch (e: Exception) {
                    // The prefix in the report tells which attempt failed: proxy_ here, source_
                    // below.
                    CommonUtil.reportError(Exception("proxy_" + e.message, e.cause))
                    try {
                        emitter.onNext(fetchToFile(url, file))
                    } catch (ex: Exception) {
                        CommonUtil.reportError(Exception("source_" + ex.message, ex.cause))
                        emitter.onError(ex)
                    }
                }

            }
            emitter.onComplete()
        }
    }

    /**
     * A non-empty path is passed to the media scanner and then to onSuccess; an empty one becomes
     * onError with "save fail". onFinish follows in both cases.
     */
    private class SuccessConsumer(private val listener: ShareListener) : Consumer<String> {
        override fun accept(downloadResult: String) {
            if (!TextUtils.isEmpty(downloadResult)) {
                ImageUtils2.scanFile(downloadResult)
                listener.onSuccess(downloadResult)
                ImageUtils2.scanFile(downloadResult)
            } else {
                listener.onError(Exception("save fail"))
            }
            listener.onFinish()
        }
    }

    /**
     * Reports the throwable, then calls onError and onFinish, so the listener always gets
     * onFinish.
     */
    private class ErrorConsumer(private val listener: ShareListener) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            CommonUtil.reportError(throwable)
            listener.onError(throwable)
            listener.onFinish()
        }
    }

    /**
     * Subscribes immediately and returns the Disposable so that the caller can cancel; the
     * permission prompt text comes from two string resources.
     */
    fun downloadVideo(context: Context, videoId: String, videoUrl: String, downloadListener: ShareListener): Disposable {
        val permission = PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getString(R.string.permission_storage_des),
                context.getString(R.string.permission_media_storage))
        return Observable.create(PermissionSubscriber(context, permission))
                .flatMap(DownloadMapper(videoId, downloadListener, videoUrl))
                .subscribe(SuccessConsumer(downloadListener), ErrorConsumer(downloadListener))
    }

    /**
     * onStart fires only for a network download; onFinish comes after either onSuccess or onError.
     */
    interface ShareListener {
        fun onStart()
        fun onSuccess(path: String)
        fun onError(error: Throwable)
        fun onFinish()
    }

    /**
     * Retrofit's execute blocks the calling thread, which here is the IO scheduler; a non-2xx
     * response throws, e.g. "Response failed_404", otherwise the body is streamed into the file
     * and the copy's result is returned.
     */
    @Throws(IOException::class)
    private fun fetchToFile(url: String, file: File): Boolean {
        val response = ApiClient.createService(DownloadApi::class.java)
                .downloadFileStreamed(url).execute()
        if (response.isSuccessful) {
            val body = response.body()
            return FileUtils.copyStreamToFile(body!!.byteStream(), file)
        } else {
            throw IOException("Response failed_" + response.code())
        }
    }

    fun shareVideo(context: Context, path: String) {
        shareVideo(context, path, "video/*")
    }

    fun shareVideo(context: Context, path: String, type: String) {
        // getUriForFile throws IllegalArgumentException when the path lies outside the roots
        // configured for this FileProvider authority.
        val uri = FileProvider.getUriForFile(context, "com.tellavo.zao.fileprovider", File(path))
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = type
        context.startActivity(Intent.createChooser(shareIntent, "分享到"))
    }
}

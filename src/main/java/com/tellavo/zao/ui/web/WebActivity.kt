/*
 * Hosts a WebFragment for the URL in the launching intent. When asked and the host is on a stored
 * white list, it first exchanges that URL for a session URL through transferTokenSingle. It also
 * serves as the file picker for the page's bridge: openPicker parses a JSON SelectRequest and
 * starts PhotoPickerCreator with request code 1. onActivityResult then turns the chosen Photo list
 * into FileInfo entries with base64 data-URL thumbnails on the io scheduler and hands them back
 * through notifyFilePicked on the main thread. pickRequestId ties each result to its request, and
 * sessionValid must be set before openWebFragment reads it.
 */
package com.tellavo.zao.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.AccountApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.TokenTransferData
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.photopicker.PhotoPickerCreator
import com.tellavo.zao.ui.photopicker.entity.Photo
import com.tellavo.zao.ui.web.bean.Error
import com.tellavo.zao.ui.web.bean.FileInfo
import com.tellavo.zao.ui.web.bean.FileType
import com.tellavo.zao.ui.web.bean.SelectRequest
import com.tellavo.zao.ui.web.bean.UploadResult
import com.google.gson.Gson
import com.mm.util.StringUtils2

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

import kotlin.math.roundToInt

open class WebActivity : BaseToolbarActivity(), MvpCallback, WebFragment.OnTitleListener, WebBridge.FilePickerHost {

    /**
     * Only made visible when the toolbar is hidden; clicking it finishes the activity.
     */
    private lateinit var backImage: ImageView
    private var webFragment: WebFragment? = null
    /**
     * Stays null until onCreate picks a branch: true when the session exchange path is taken,
     * false otherwise. openWebFragment dereferences it with !!, so it must be set before any
     * fragment is created.
     */
    private var sessionValid: Boolean? = null
    /**
     * Read from the "back_direct" extra; when true, onBackPressed skips the fragment check and
     * always goes back.
     */
    private var backDirect = false
    private var photoPicker: PhotoPickerCreator? = null
    private var titleView: TextView? = null
    /**
     * Holds -1 while no pick is pending. openPicker sets it and a delivered result resets it, so
     * the page can match the result to its request.
     */
    private var pickRequestId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy so receiveEvent can close this screen.
        EventBus.getDefault().register(this)

        setContentView(getLayoutId2())

        backImage = findViewById(R.id.backImg)
        backImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        // Must run after backImage is assigned, because initToolbar may change its visibility and
        // the lateinit field would throw otherwise.
        initToolbar()

        // Without a "p_web_url" extra the block is skipped and the error path at the end shows a
        // message and finishes.
        intent?.extras?.getString("p_web_url")?.let {
            // Extras are non-null here because the URL came from them; getBoolean falls back to
            // false when the key is absent.
            backDirect = intent?.extras?.getBoolean("back_direct", false)!!

            // Both conditions are needed for the exchange. For example, open() with a host missing
            // from the white list takes the else branch and loads the raw URL with sessionValid
            // false.
            if (intent?.extras?.getBoolean("check_session") == true && isUrlAllowed(it)) {
                sessionValid = true
                val flowable = ApiClient.createService(AccountApi::class.java).transferTokenSingle()
                val subscriber = object : BaseSubscriber<ApiResult<TokenTransferData>?>(
                    this@WebActivity,
                    false
                ) {
                    override fun onSuccess(result: ApiResult<TokenTransferData>?) {
                        if (result == null) throw Exception("entity is null")
                        val data = result.data ?: throw Exception("data is null")

                        // The page is loaded only with the URL derived from the returned token
                        // data, never the original one.
                        val realUrl = data.getSessionUrl(it)

                        openWebFragment(realUrl)
                    }

                    override fun onFailure(
                        code: Int,
                        msg: String?,
                        dialogInfo: DialogInfo?
                    ) {
                        msg?.let {
                            MDLog.e("WebActivity", it)
                        }
                        // On failure no page is loaded: an error text goes to openUrl and the
                        // activity closes.
                        openUrl("发生错误，请稍后再试")
                        finish()
                    }
                }
                addDisposable(subscriber)
                ApiClient.subscribeFlowable(
                    flowable,
                    subscriber
                )
            } else {
                sessionValid = false
                openWebFragment(it)
            }
            // Returning here keeps the success paths away from the error message below.
            return
        }
        openUrl("发生错误E1，请稍后再试")
        finish()
    }

    override fun initToolbar() {
        super.initToolbar()
        titleView = findViewById(R.id.web_title_textview)
        // The extra defaults to true, so only an explicit false hides the toolbar and swaps in the
        // floating back image.
        if (intent?.getBooleanExtra("show_toolbar", true) == false) {
            getToolbar()?.visibility = View.GONE
            backImage.visibility = View.VISIBLE
        }
    }

    private fun openWebFragment(url: String) {
        // The reference is kept so getJsBridge and onBackPressed can reach the fragment; replace
        // drops any fragment already in the container.
        webFragment = WebFragment.newInstance(url, sessionValid!!).apply {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, this)
                .commit()
        }
    }

    @Subscribe
    fun receiveEvent(event: IntHolder?) {
        // Only an event whose value is 1 finishes the activity; null events and other values are
        // ignored.
        event?.value?.takeIf { it == 1 }?.also { finish() }
    }

    open fun getJsBridge(): WebBridge? {
        return webFragment?.jsBridge
    }

    open fun getLayoutId2(): Int {
        return R.layout.web_activity
    }

    override fun openPicker(paramsJson: String) {
        // isAlive is checked before parsing and again after it, so a request arriving while the
        // activity is going away starts no picker.
        if (!isAlive) return
        Gson().fromJson(paramsJson, SelectRequest::class.java)?.takeIf { isAlive }?.run {
            // 1 = image only, 2 = video only, 3 = any file
            val fileKind = this.fileTypes?.let {
                when {
                    it.size == 1 && TextUtils.equals(
                        it[0].lowercase(Locale.getDefault()),
                        FileType.IMAGE.name.lowercase(Locale.getDefault())
                    ) -> 1
                    it.size == 1 && TextUtils.equals(
                        it[0].lowercase(Locale.getDefault()),
                        FileType.VIDEO.name.lowercase(Locale.getDefault())
                    ) -> 2
                    else -> 3
                }
            } ?: 3
            val pageTitle = this.title
            // A title sent by the page wins; otherwise a default string is chosen by fileKind.
            val realTitle = if (pageTitle.isNullOrEmpty()) {
                when (fileKind) {
                    1 -> getString(R.string.choose_image)
                    2 -> getString(R.string.choose_video)
                    3 -> getString(R.string.choose_all)
                    else -> pageTitle
                }
            } else pageTitle

            // Picker limits come from KvStorage with fallback defaults. Both durations are also
            // formatted into the tip text passed with them.
            val minDuration: Int = KvStorage.getAppInt("min_duration", 5)
            val maxDuration: Int = KvStorage.getAppInt("max_duration", 60)
            val durationTip: String = AppDirs.getApplication().resources
                .getString(R.string.duration_not_allow, minDuration, maxDuration)

            val maxShotEdge: Int = KvStorage.getAppInt("max_shot_edge", 1080)
            val mediacodecMinShortEdge: Int =
                KvStorage.getAppInt("mediacodec_min_short_edge", 720)
            // Stored values are scaled by 1024*1024, so the default 5 becomes 5242880 and the
            // default 3 becomes 3145728.
            val maxBitRate: Int = KvStorage.getAppInt("max_bit_rate", 5) * 1024 * 1024
            val normalBitRate: Int = KvStorage.getAppInt("normal_bit_rate", 3) * 1024 * 1024

            // Saved now because the result arrives asynchronously and must carry this id.
            pickRequestId = requestId

            photoPicker = PhotoPickerCreator.from2(this@WebActivity)
                .setTitle(realTitle)
                .setSubTitle(tip)
                .setMaxCount(numberOfFiles)
                .setMinCount(fileKind)
                .showCamera(isRequiresSquareImage)
                .setCropAspect(minDuration, maxDuration, durationTip)
                .setOutputAndMargin(maxShotEdge, mediacodecMinShortEdge, maxBitRate,
                    normalBitRate)

            if (isRequiresSquareImage)
                photoPicker?.setCropOptions(PhotoPickerCreator.ImageCropOptions(1, 1))

            // Request code 1 is the only one onActivityResult handles.
            photoPicker?.start(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing intent delivers nothing and leaves pickRequestId
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            data.getParcelableArrayListExtra<Photo>("selected_list")?.let {
                processSelectedPhotos(it)
            }
        }
    }

    /**
     * A non-empty bucketName takes precedence over path, the same choice toFileInfo makes. A null
     * or empty path counts as missing, so that photo is dropped silently.
     */
    private object FileExistsPredicate : Predicate<Photo> {
        override fun test(it: Photo): Boolean {
            val path: String? = if (!TextUtils.isEmpty(it.bucketName)) {
                it.bucketName
            } else {
                it.path
            }
            val file: File? = if (!path.isNullOrEmpty()) {
                File(path)
            } else null
            return (file?.exists() ?: false)
        }
    }

    private fun processSelectedPhotos(photos: List<Photo>) {
        // concatMap keeps the selection order, and toList waits for every photo. A single error,
        // such as an empty title, aborts the whole list and goes to ErrorLogConsumer. For example,
        // three picks with one deleted file deliver two FileInfo entries.
        Observable.fromIterable(photos)
            .subscribeOn(Schedulers.io())
            .filter(FileExistsPredicate)
            .concatMap(object : Function<Photo, Observable<FileInfo>> {
                override fun apply(photo: Photo): Observable<FileInfo> {
                    return toFileInfo(photo)
                }

                private fun toFileInfo(photo: Photo): Observable<FileInfo> {
                    val path = if (!TextUtils.isEmpty(photo.bucketName))
                        photo.bucketName
                    else photo.path
                    // Files have already passed FileExistsPredicate, so this path is non-empty.
                    val file = File(path)

                    // A prepared thumbnail is only used for uncropped files
                    val media: File? = if (TextUtils.isEmpty(photo.bucketName))
                        photo.thumbnailPath.takeUnless { it.isNullOrEmpty() }?.let {
                            File(it)
                        } else null

                    // The title serves both as the input to FileType.fromMimeType and as the type
                    // written into the data URL. When fromMimeType gives null, the file is treated
                    // as an image.
                    val filename = photo.title
                    // An empty title leaves thumbnail null, which turns into the error below and
                    // fails the whole pick.
                    val thumbnail = if (filename.isNullOrEmpty().not()) {
                        val fileType = FileType.fromMimeType(filename) ?: FileType.IMAGE

                        // Priority: an existing prepared thumbnail, then a scaled decode for
                        // images, then a video frame. Any other type yields null and the file is
                        // skipped.
                        val base64 = when {
                            (media?.exists() == true) -> {
                                encodeImageFromPath(filename, photo.thumbnailPath)
                            }
                            fileType.isImage() -> decodeScaledBitmap(file)?.let {
                                encodeBitmapToDataUrl(filename, it)
                            }
                            fileType.isVideo() -> {
                                // The authority must match the FileProvider declared for the app,
                                // or getUriForFile throws and the pick fails.
                                val uri = FileProvider.getUriForFile(
                                    this@WebActivity,
                                    "com.tellavo.zao.fileprovider",
                                    file
                                )
                                extractVideoFrame(uri)?.let {
                                    encodeBitmapToDataUrl(
                                        filename,
                                        it
                                    )
                                }
                            }
                            else -> null
                        }
                        // An empty or null encoding skips this file instead of producing a
                        // FileInfo.
                        base64.takeUnless { it.isNullOrEmpty() }?.let {
                            // Size comes from the selected file itself, not from the thumbnail.
                            val media = File(path)
                            FileInfo.FileInfoBuilder.create()
                                .withUrl(path)
                                .withType(fileType.name.lowercase(Locale.CHINA))
                                .withThumbnail(it)
                                .withSize(media.length())
                                .withDuration(photo.duration / 1000)
                                .build().run {
                                    Observable.just(this)
                                }
                        } ?: Observable.empty<FileInfo>()
                    } else null

                    return thumbnail ?: Observable.error(Exception("cannot get type"))
                }
            })
            .toList().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<MutableList<FileInfo>> {
                override fun accept(t: MutableList<FileInfo>) {
                    getJsBridge()?.let { jsBridge ->
                        jsBridge.notifyFilePicked(
                            UploadResult.UploadResultBuilder.create()
                                .withRequestId(pickRequestId)
                                .withError(Error.SUCCESS)
                                .withFiles(t)
                                .build()
                        )
                    }
                    // Reset even when no bridge was available to receive the result.
                    pickRequestId = -1
                }
            }, ErrorLogConsumer)
            .also {
                // Registered so the pipeline is tracked by the activity's disposables.
                addDisposable(it)
            }
    }

    private fun decodeScaledBitmap(file: File): Bitmap? {
        var bitmap: Bitmap? = null
        val targetEdge = 200F
        val bitmapFactoryOptions = BitmapFactory.Options()
        // The first decode reads only the dimensions, without allocating pixels.
        bitmapFactoryOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bitmapFactoryOptions)
        val realWidth = bitmapFactoryOptions.outWidth
        val realHeight = bitmapFactoryOptions.outHeight
        val maxEdge = maxOf(realWidth, realHeight).toFloat()
        // The longest edge is scaled to 200. For example, 4000x3000 gives ratio 0.05 and 200x150.
        // An unreadable file reports negative sizes and falls to the plain decode, which returns
        // null.
        if (maxEdge > targetEdge) {
            val ratio = targetEdge / maxEdge
            val w = (realWidth * ratio).roundToInt()
            val h = (ratio * realHeight).roundToInt()
            // submit().get() blocks until Glide finishes, so this must stay off the main thread;
            // processSelectedPhotos calls it on Schedulers.io().
            bitmap = Glide.with(this@WebActivity)
                .asBitmap()
                .load(file)
                .override(w, h)
                .submit()
                .get()
        } else {
            bitmap = BitmapFactory.decodeFile(file.absolutePath)
        }
        return bitmap
    }

    private fun extractVideoFrame(uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        val targetEdge = 512F
        MediaMetadataRetriever().run {
            try {
                setDataSource(this@WebActivity, uri)
                // A negative time lets the retriever return any frame it considers representative.
                bitmap = getFrameAtTime(-1)
            } catch (_: RuntimeException) {
            } finally {
                // Release runs even after a failed read, and its own runtime errors are ignored.
                // Any read failure leaves bitmap null.
                try {
                    release()
                } catch (_: RuntimeException) {
                }
            }
            if (bitmap == null) return null
            val width: Int = bitmap!!.width
            val height: Int = bitmap!!.height
            val maxEdge = maxOf(width, height).toFloat()
            // The longest edge is capped at 512. For example, 1920x1080 gives ratio about 0.267
            // and 512x288; smaller frames pass through unchanged.
            if (maxEdge > targetEdge) {
                val ratio = targetEdge / maxEdge
                val w = (width * ratio).roundToInt()
                val h = (ratio * height).roundToInt()
                bitmap = Bitmap.createScaledBitmap(bitmap!!, w, h, true)
            }
            return bitmap
        }
    }

    /**
     * Used for prepared thumbnails. The file is decoded and re-encoded as PNG, where the quality
     * argument has no effect. The output looks like "data:<type>;base64,<data>", and
     * Base64.DEFAULT inserts line breaks into long output.
     */
    private fun encodeImageFromPath(
        type: String,
        path: String
    ): String? {
        if (TextUtils.isEmpty(type)) return null
        val bitmap = BitmapFactory.decodeFile(path)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        return String.format(
            "data:%1s;base64,%2s",
            type,
            Base64.encodeToString(bytes, Base64.DEFAULT)
        )
    }

    /**
     * Same data-URL layout as encodeImageFromPath, for a bitmap already in memory.
     */
    private fun encodeBitmapToDataUrl(
        type: String,
        bitmap: Bitmap
    ): String? {
        if (TextUtils.isEmpty(type)) return null
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        return String.format(
            "data:%1s;base64,%2s",
            type,
            Base64.encodeToString(bytes, Base64.DEFAULT)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        if (!backDirect) {
            // When backDirect is false and the fragment reports isLoadOnCreate, the early return
            // swallows the back press entirely.
            webFragment?.takeIf { it.isLoadOnCreate }?.also { return }
        }
        super.onBackPressed()
    }

    override fun onTitleChanged(title: String) {
        // Empty titles are ignored. The custom title view is preferred, and the activity title is
        // used only when the layout has none.
        if (!TextUtils.isEmpty(title)) {
            if(titleView != null) {
                titleView!!.text = title
            }else {
                setTitle(title)
            }
        }
    }

    companion object {

        @JvmStatic
        fun openDirect(context: Context, url: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("p_web_url", url)
            intent.putExtra("check_session", true)
            intent.putExtra("back_direct", true)
            context.startActivity(intent)
        }

        fun open(context: Context, url: String?) {
            // Requests the session exchange; isUrlAllowed still decides whether it happens.
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("p_web_url", url)
            intent.putExtra("check_session", true)
            context.startActivity(intent)
        }

        fun openWithToolbar(
            context: Context,
            url: String?,
            needToolbar: Boolean
        ) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("p_web_url", url)
            intent.putExtra("check_session", true)
            // Passing false hides the toolbar and shows the floating back image instead.
            intent.putExtra("show_toolbar", needToolbar)
            context.startActivity(intent)
        }

        fun openWithTitle(
            context: Context,
            url: String?,
            title: String?
        ) {
            val intent = Intent(context, WebActivity::class.java)
            // The title extra is added only when non-empty.
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("p_web_title", title)
            }
            intent.putExtra("p_web_url", url)
            intent.putExtra("check_session", true)
            context.startActivity(intent)
        }

        fun openWithTitleNoSession(
            context: Context,
            url: String?,
            title: String?
        ) {
            val intent = Intent(context, WebActivity::class.java)
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("p_web_title", title)
            }
            intent.putExtra("p_web_url", url)
            // check_session false makes onCreate load the URL as given, with sessionValid false.
            intent.putExtra("check_session", false)
            context.startActivity(intent)
        }

        @JvmStatic
        @JvmOverloads
        fun startWithUrl(context: Context, url: String?, title: String? = null) {
            openWithTitle(context, url, title)
        }

        // Only hosts named in the comma separated white list may receive a session url
        fun isUrlAllowed(url: String?): Boolean {
            // Matching is exact on the whole authority after trimming each list entry. For
            // example, "h5.alpha.example:8080" or a subdomain of a listed host does not match, and
            // an empty stored list rejects everything.
            return when {
                StringUtils2.isEmpty(url) -> false
                else -> {
                    val uri = Uri.parse(url)
                    when {
                        uri == null -> false
                        StringUtils2.isEmpty(uri.authority) -> false
                        else ->{
                            KvStorage.getAppString("web_white_list", "h5.alpha.example,h5.beta.example,test.gamma.example")
                                ?.takeUnless { StringUtils2.isEmpty(it) }
                                ?.split(",")
                                ?.map { it.trim() }
                                ?.contains(uri.authority!!) ?: false
                        }
                    }
                }
            }
        }
    }

    /**
     * Failures are only logged. The page gets no result and pickRequestId keeps the last request id.
     */
    private object ErrorLogConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Also receives the "cannot get type" error from toFileInfo, so the page gets no reply
            // in that case.
            MDLog.printErrStackTrace("WebActivity", t)
        }
    }
}

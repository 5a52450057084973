/*
 * Shows one generated album image as a page in a preview host, and lets the user save it to the
 * gallery, remake it, close the page or open a remove prompt. newInstance packs the ids and the
 * result URL into arguments and hands over a SharePresenter. initViews reads the arguments, loads
 * the image and the album profile, and attaches an HD beauty preview child fragment that reports
 * back through the Callback2 and HDBeautyHost methods. How the image is loaded depends on
 * MMCVHelper.expressionThreshold: either the URL is shown directly, or a cached file is shown, or
 * the download is run through a MediaSdk photo processor. Saving starts with a share-config
 * request and continues in share, then saveToAlbum.
 */
package com.tellavo.zao.album.helper

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.album.model.AlbumProfileRes
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.album.widget.AlbumResultImage
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.VideoApi
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.hdmake.bean.BriefMediaInfo
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig
import com.tellavo.zao.ui.share.contract.ShareContract
import com.tellavo.zao.ui.share.presenter.ShareConfigPresenter
import com.tellavo.zao.ui.share.presenter.SharePresenter
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.PermissionUtil
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.view.BaseVideoPreFragment
import com.tellavo.zao.video.view.HDBeautyBadge
import com.tellavo.zao.video.view.HDBeautyHost
import com.tellavo.zao.video.view.HDBeautyPreviewFragment
import com.tellavo.zao.video.view.PlayStateListener
import com.tellavo.zao.video.view.VideoPreviewAct
import com.mm.util.thread.MainThreadExecutor
import com.mm.mediasdk.MediaSdk
import com.mm.mediasdk.MediaSdkProcessor
import project.android.imageprocessing.FastImageGLTextureView
import java.util.HashMap

/**
 * Besides sharing, the class answers the HD beauty preview fragment and badge (container, preview
 * lookup, status and media updates) and the page callbacks onReset, onSelected and
 * onEnabledChanged.
 */
class MakeAlbumResultFragment : BaseVideoPreFragment(), ShareContract.ShareActions,
        HDBeautyPreviewFragment.Callback2, HDBeautyHost, PlayStateListener {

    /**
     * The view group handed out by getContainer to the HD beauty machinery.
     */
    private lateinit var hdRoot: ViewGroup
    private lateinit var resultImgParent: RelativeLayout
    private lateinit var resultImg: AlbumResultImage
    private lateinit var makeBtmLayout: RelativeLayout
    private lateinit var resultSaveTv: TextView
    private lateinit var resultCloseImg: TextView
    private lateinit var moreImg: ImageView
    private lateinit var resultMakeTv: TextView
    private lateinit var skinImgLayout: FrameLayout

    /**
     * These four are read from arguments in initViews. If the fragment has no arguments they are
     * never assigned, and the read of resultUrl when the BriefMediaInfo is built throws
     * UninitializedPropertyAccessException. newInstance always sets them.
     */
    private lateinit var videoId: String
    private lateinit var picId: String
    private lateinit var clipId: String
    private lateinit var resultUrl: String
    /**
     * Stays -1 until read from arguments. setUserVisibleHint passes it to the host activity.
     */
    private var position: Int = -1
    /**
     * Created in initViews after the arguments are read. It is hidden at start and on onSelected,
     * and bound in onStatusUpdated.
     */
    private var hdPreviewPresenter: HDBeautyBadge? = null

    /**
     * Stays null until loadAlbumInfo receives a non-empty profile list. saveToAlbum passes it to
     * EventTracker, so a save before that response tracks a null owner.
     */
    private var ownerId: String? = null

    /**
     * Built with this fragment as its ShareContract.ShareActions, which is the interface that
     * declares share.
     */
    private val shareConfigPresenter = ShareConfigPresenter(this)

    // 分享结果
    private var sharePresenter: SharePresenter? = null

    /**
     * The handler does nothing. Setting it makes resultImgParent clickable, so taps on empty space
     * around the image are consumed by the parent.
     */
    private class ResultImgParentClickListener : ClickListener() {
        override fun onClick(v: View) {}
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_result
    }

    override fun initViews(contentView: View) {
        hdRoot = contentView.findViewById(R.id.rlHD)
        resultImgParent = contentView.findViewById(R.id.resultImgParent)
        resultImgParent.setOnClickListener(ResultImgParentClickListener())
        resultImg = contentView.findViewById(R.id.resultImg)
        // Pinch scaling and slide-down-to-close are both on. Only the slide close has behaviour:
        // it finishes the host activity.
        resultImg.scaleEnable = true
        resultImg.slideDownToCloseEnable = true
        resultImg.eventListener = (object : AlbumResultImage.ImageEventListener {

            override fun onDragProgress(progress: Int) {
            }

            override fun onSlideClose(distance: Int) {
                activity?.finish()
            }

            override fun onScaleChanged(
                    scale: Float,
                    w: Int,
                    focusX: Float,
                    h: Int,
                    focusY: Float
            ) {
            }

            override fun onPan(deltaX: Float, deltaY: Float) {
            }

        })
        makeBtmLayout = contentView.findViewById(R.id.makeBtmLayout)
        makeBtmLayout.visibility = View.VISIBLE
        // Swallows clicks so they don't reach the views below
        makeBtmLayout.setOnClickListener { }
        resultSaveTv = contentView.findViewById(R.id.resultSaveTv)
        resultCloseImg = contentView.findViewById(R.id.resultCloseImg)
        // Closing finishes the whole host activity, not just this page.
        resultCloseImg.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                activity?.finish()
            }
        })

        moreImg = contentView.findViewById(R.id.moreImg)
        // This first listener casts the activity without a check, so it assumes a VideoPreviewAct
        // host. loadAlbumInfo later either hides this button or replaces the listener with one
        // that uses a safe cast.
        moreImg.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                (activity as VideoPreviewAct).showRemoveConfirm()
            }
        })

        resultMakeTv = contentView.findViewById(R.id.makeTv)
        skinImgLayout = contentView.findViewById(R.id.skinImgLayout)
        // Listeners are bound before the arguments are read. They read videoId, picId and clipId
        // only when clicked, by which time the fields are set.
        bindActions()

        arguments?.let {
            position = it.getInt(KEY_POS)
            videoId = it.getString(KEY_VIDEOID)!!
            picId = it.getString(KEY_PICID)!!
            clipId = it.getString(KEY_CLIPID)!!
            resultUrl = it.getString(KEY_RESULT_URL)!!
            // Both loads start as soon as the ids are known. loadResultImage returns early if the
            // activity is already gone.
            loadResultImage()
            loadAlbumInfo()
        }

        // The badge needs this fragment as its host. The badge is then hidden right after the
        // preview fragment is shown.
        hdPreviewPresenter = HDBeautyBadge(this)

        // resultUrl and videoId are the only non-null values given to the preview fragment.
        val mediaInfo = BriefMediaInfo(null, null, null, resultUrl, null, videoId)
        HDBeautyPreviewFragment.show(childFragmentManager, mediaInfo)
        hdPreviewPresenter?.hide()
    }

    /**
     * Save does not write anything directly. It requests a share config for clipId with the fixed
     * key "album_images_pic", and the saving itself continues in share. Remake opens
     * MakeAlbumActivity for the same clip and video, marked "remake".
     */
    private fun bindActions() {
        resultSaveTv.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // Extra parameters for the config request: the trigger name plus the video and
                // picture ids.
                val extra = HashMap<String, String>()
                extra["trigger"] = "save"
                extra["videoid"] = videoId
                extra["picid"] = picId

                shareConfigPresenter.requestShareConfig(
                        clipId,
                        "album_images_pic",
                        extra
                )
            }
        })
        resultMakeTv.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                MakeAlbumActivity.start(
                        activity,
                        clipId,
                        videoId,
                        "remake",
                        null
                )
            }
        })
    }

    /**
     * The ShareModel is not read. Only the threshold decides the source. At or below zero,
     * resultUrl itself is saved. Above zero, only the cached processed file for that URL is saved,
     * and without it a toast is shown instead.
     */
    override fun share(config: ShareModel) {
        if (MMCVHelper.expressionThreshold <= 0.0) {
            saveToAlbum(resultUrl)
        } else {
            val file = FeatureConfigs.getFileForKey(resultUrl)
            if (file?.exists() == true) {
                saveToAlbum(file.absolutePath)
            } else {
                showToast("\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5E2")
            }
        }
    }

    /**
     * Fetches the album profile for videoId and uses only the first entry: its ownerid fills
     * ownerId and decides whether the remove button is shown. The subscription is registered with
     * addDisposable before it is subscribed.
     */
    private fun loadAlbumInfo() {
        val service = ApiClient.createService(VideoApi::class.java)
        val flowable = service.getAlbumProfile(videoId)
        val disposable = object : BaseSubscriber<ApiResult<AlbumProfileRes>>(null, false) {
            override fun onSuccess(result: ApiResult<AlbumProfileRes>?) {
                val data = result?.data
                // A null or empty list leaves moreImg and ownerId as they were.
                if (data == null || data.lists?.isEmpty() != false) return

                val albumProfile = data.lists?.get(0)
                ownerId = albumProfile?.ownerid
                // The remove button is shown only when the first profile's owner is the
                // signed-in user. The listener set here replaces the debounced one set in
                // initViews.
                if (albumProfile?.ownerid != AccountManager.getInstance().userId) {
                    moreImg.visibility = View.GONE
                } else {
                    moreImg.visibility = View.VISIBLE
                    moreImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            (activity as? VideoPreviewAct)?.showRemoveConfirm()
                        }
                    })
                }

            }
        }
        addDisposable(disposable)
        ApiClient.subscribeFlowable(flowable, disposable)

        // This check runs right away, not in the callback. The remake button is hidden while the
        // host's preview is visible.
        if (activity is VideoPreviewAct && VideoPreviewAct.isPreviewVisible) {
            resultMakeTv.visibility = View.GONE
        }
    }

    /**
     * Asks for storage permission, decodes path through Glide, and writes it as a PNG chosen by
     * FilePathUtil.getPngFile. The context is checked again at each asynchronous step, because the
     * fragment may have been detached in between.
     */
    private fun saveToAlbum(path: String) {
        if (context == null) return

        val permission = PermissionUtil.Permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.permission_storage_des),
                getString(R.string.permission_media_storage)
        )
        PermissionUtil.getInstance().requestPermission(
                context!!,
                permission,
                object : PermissionUtil.SingleResultCallback {
                    override fun onResult(permission: Boolean, appIsOpen: Boolean) {
                        if (context == null) return

                        // A denied permission, or appIsOpen being true, stops the save with a
                        // toast.
                        if (!permission || appIsOpen) {
                            Toaster.show("\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
                            return
                        }

                        // path can be a URL or a local file path, depending on the branch taken in
                        // share.
                        Glide.with(context!!)
                                .asBitmap()
                                .load(path)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onLoadCleared(placeholder: Drawable?) {
                                    }

                                    override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                    ) {
                                        // A recycled bitmap cannot be written, so the save stops
                                        // with its own toast.
                                        if (resource.isRecycled) {
                                            Toaster.show("\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5E1")
                                            return
                                        }
                                        if (context == null) return

                                        // Tracking runs before the file check, so both outcomes
                                        // below are tracked: an existing file and a new write.
                                        EventTracker.trackShare(
                                                "save_local",
                                                "album_images_pic",
                                                clipId,
                                                videoId,
                                                ownerId,
                                                false
                                        )

                                        // If the PNG for this path already exists and is
                                        // non-empty, only a toast is shown and the method returns.
                                        // Nothing is rewritten or scanned, and logShareEvent is
                                        // skipped.
                                        val file = FilePathUtil.getPngFile(path)
                                        if (file.exists() && file.length() > 0) {
                                            Toaster.show("\u5df2\u4fdd\u5b58\u81f3\u7cfb\u7edf\u76f8\u518c")
                                            return
                                        } else if (FeatureConfigs.saveBitmapAsPng(file, resource)) {
                                            // After a successful write, the new file's path is
                                            // passed to ImageUtils2.scanFile.
                                            ImageUtils2.scanFile(file.absolutePath)
                                            Toaster.show("\u4fdd\u5b58\u6210\u529f")
                                        } else {
                                            Toaster.show("\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
                                        }

                                        // 统计自定义事件
                                        sharePresenter?.logShareEvent(
                                                clipId,
                                                "album_images_pic",
                                                null,
                                                "save_local",
                                                null,
                                                null,
                                                videoId,
                                                null
                                        )

                                    }
                                })
                    }
                })
    }

    /**
     * Loads the image in one of three ways. At a threshold of zero or below, resultUrl goes
     * directly into resultImg. Above it, the cached file is used if one exists. Otherwise the
     * bitmap is downloaded, processed, and the result is shown. Each way resizes resultImg to the
     * bitmap before showing it.
     */
    private fun loadResultImage() {
        if (this.activity == null || this.activity!!.isFinishing || this.activity!!.isDestroyed)
            return

        // Clears the previous image so that a reload from onMediaUpdated does not keep showing the
        // old result.
        resultImg.setImageDrawable(null)
        if (MMCVHelper.expressionThreshold <= 0.0) {
            Glide.with(context!!).asBitmap()
                    .load(resultUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(ViewUtils.dpToPx(8f))))
                    .into(object : BitmapImageViewTarget(resultImg) {
                        // Resizing before setting the bitmap means the view takes its fitted size
                        // for this image, not for the previous one.
                        override fun setResource(resource: Bitmap?) {
                            adjustResultSize(resource)
                            resultImg.setImageBitmap(resource)
                        }
                    })
        } else {
            val cacheFile = FeatureConfigs.getFileForKey(resultUrl)
            if (cacheFile?.exists() == true) {
                MDLog.i(TAG, "cacheImg exist")
                Glide.with(this.activity!!)
                        .asBitmap()
                        .load(cacheFile.absoluteFile)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(ViewUtils.dpToPx(8f))))
                        .into(object : BitmapImageViewTarget(resultImg) {
                            override fun setResource(resource: Bitmap?) {
                                adjustResultSize(resource)
                                resultImg.setImageBitmap(resource)
                            }
                        })
            } else {
                MDLog.i(TAG, "load img from net")
                // This raw download is given to the photo processor. It is shown as-is only if
                // processing fails.
                Glide.with(context!!).asBitmap()
                        .load(resultUrl)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {}

                            override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                            ) {
                                // Only runs while the activity is alive, because it adds views and
                                // starts GL work.
                                if (activity != null && !activity!!.isFinishing) {
                                    adjustResultSize(resource)

                                    val start = System.currentTimeMillis()
                                    // A GL texture view the size of the bitmap's pixels is added
                                    // to skinImgLayout on each pass through this branch. The
                                    // processor renders into that view.
                                    val gLTextureView = FastImageGLTextureView(context)
                                    val layoutParams = FrameLayout.LayoutParams(
                                            resource.width,
                                            resource.height
                                    )
                                    skinImgLayout.addView(gLTextureView, layoutParams)

                                    // The processor gets the default recorder config, the
                                    // downloaded bitmap, the GL view and the path of the cache
                                    // file for resultUrl.
                                    val mediaSdkProcessor = MediaSdk.createPhotoProcessor()
                                    mediaSdkProcessor.config = RecorderConfig.getDefault()
                                    mediaSdkProcessor.start(
                                            context,
                                            resource,
                                            gLTextureView,
                                            cacheFile.absolutePath
                                    )
                                    mediaSdkProcessor.setProcessListener(object :
                                            MediaSdkProcessor.ProcessListener {
                                        // The completion callback posts to the main thread and
                                        // loads the returned path into resultImg, but only if the
                                        // activity is still alive. The elapsed time since start is
                                        // logged.
                                        override fun onProcessCompleted(path: String) {
                                            MainThreadExecutor.post(object : Runnable {
                                                override fun run() {
                                                    MDLog.i(
                                                            TAG,
                                                            "onProcessCompleted: time:" + (System.currentTimeMillis() - start) + " ms, path:" + path
                                                    )
                                                    if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                                                        Glide.with(activity!!)
                                                                .load(path)
                                                                .apply(
                                                                        RequestOptions.bitmapTransform(
                                                                                RoundedCorners(
                                                                                        ViewUtils.dpToPx(
                                                                                                8f
                                                                                        )
                                                                                )
                                                                        )
                                                                )
                                                                .into(resultImg)
                                                    }
                                                }
                                            })
                                        }

                                        // On failure the unprocessed download is shown instead,
                                        // unless that bitmap has been recycled meanwhile.
                                        override fun onProcessFailed() {
                                            MDLog.i(TAG, "onProcessFailed")
                                            MainThreadExecutor.post(object : Runnable {
                                                override fun run() {
                                                    if (activity != null && !activity!!.isFinishing && !resource.isRecycled) {
                                                        resultImg.setImageBitmap(resource)
                                                    }
                                                }
                                            })
                                        }
                                    })
                                    // Strength is the same threshold that chose this branch.
                                    // Rotation is zero, and the viewport covers the whole bitmap.
                                    mediaSdkProcessor.setStrength(MMCVHelper.expressionThreshold)
                                    mediaSdkProcessor.rotation = 0f
                                    mediaSdkProcessor.setViewport(
                                            null,
                                            null,
                                            resource.width,
                                            resource.height
                                    )
                                }
                            }
                        })
            }
        }
    }

    /**
     * Fits the bitmap inside the parent's padded area, keeping its aspect ratio and using the
     * larger of the two ratios. Example: a 1080x1920 bitmap in a 1000x1500 area gives ratios 1.08
     * and 1.28; the scale is 1.28, so the view becomes 843x1500. Smaller images are enlarged:
     * 500x500 in the same area gives a scale of 0.5, so 1000x1000. Null or recycled bitmaps are
     * ignored.
     */
    private fun adjustResultSize(resource: Bitmap?) {
        if (resource == null) return

        if (resource.isRecycled) return

        val imgWidth = resource.width.toFloat()
        val imgHeight = resource.height.toFloat()
        MDLog.i(TAG, "resource.width:" + imgWidth + ", resource.height:" + imgHeight)
        MDLog.i(TAG, "ratio:" + imgWidth / imgHeight)
        val parentWidth =
                (resultImgParent.width - resultImgParent.paddingLeft - resultImgParent.paddingRight).toFloat()
        val parentHeight =
                (resultImgParent.height - resultImgParent.paddingTop - resultImgParent.paddingBottom).toFloat()

        // The parent's width and height are read as they are now, so they only make sense once
        // resultImgParent has been laid out.
        val scale = Math.max(imgWidth / parentWidth, imgHeight / parentHeight)
        val calculatedWidth = imgWidth / scale
        val calculatedHeight = imgHeight / scale
        val lp = resultImg.layoutParams
        lp.width = calculatedWidth.toInt()
        lp.height = calculatedHeight.toInt()
        resultImg.layoutParams = lp
    }


    /**
     * When this page becomes visible in a VideoPreviewAct host, the host is told to call
     * unsecureWindowForPage for this page's position.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint && activity is VideoPreviewAct) {
            (activity as VideoPreviewAct).unsecureWindowForPage(position)
        }
    }

    override fun onReset() {

    }

    /**
     * Selecting the page hides the HD badge, the same as after initViews.
     */
    override fun onSelected() {
        hdPreviewPresenter?.hide()
    }

    override fun onEnabledChanged(selected: Boolean) {

    }

    override fun getContainer(): ViewGroup? {
        return hdRoot
    }

    /**
     * Looks up the preview fragment that initViews added to childFragmentManager.
     */
    override fun getPreviewFragment(): HDBeautyPreviewFragment? {
        return HDBeautyPreviewFragment.findFragment(childFragmentManager)
    }

    /**
     * Status updates go straight to the badge. Before initViews they are dropped, because the
     * badge is still null.
     */
    override fun onStatusUpdated(info: HDStatusInfo, showBadge: Boolean) {
        hdPreviewPresenter?.bind(info, showBadge)
    }

    /**
     * Replaces the video id and result URL and reloads the image. picId and clipId are kept.
     * pickPlayUrl must return non-null, or the !! throws.
     */
    override fun onMediaUpdated(mediaInfo: BriefMediaInfo) {
        videoId = mediaInfo.videoId
        resultUrl = mediaInfo.pickPlayUrl()!!
        loadResultImage()
    }

    /**
     * Argument keys used by newInstance and read back in initViews, plus the log tag.
     */
    companion object {
        private const val KEY_POS = "key_pos"
        private const val KEY_VIDEOID = "key_videoid"
        private const val KEY_PICID = "key_picid"
        private const val KEY_CLIPID = "ley_clipid"
        private const val KEY_RESULT_URL = "key_result_url"

        private const val TAG = "MakeAlbum"

        /**
         * Builds the page with its ids in arguments. The SharePresenter is assigned to the
         * instance directly, not put in the Bundle, so it is not restored when the system
         * recreates the fragment.
         */
        fun newInstance(
                pos: Int,
                videoid: String,
                picId: String,
                clipId: String,
                resultUrl: String,
                sharePresenter: SharePresenter
        ): MakeAlbumResultFragment {
            return MakeAlbumResultFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_POS, pos)
                    putString(KEY_VIDEOID, videoid)
                    putString(KEY_PICID, picId)
                    putString(KEY_CLIPID, clipId)
                    putString(KEY_RESULT_URL, resultUrl)
                }
                this.sharePresenter = sharePresenter
            }
        }
    }
}

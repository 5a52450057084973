/*
 * Drives the beauty list of a media-choosing screen: it builds a header plus nine color swatches,
 * then grows that same list with frames made by the server. loadMedia downloads or square-crops an
 * avatar and segments it on an IO thread, then hands the pair to the view on the main thread.
 * removeMedia polls the gif-effect endpoint and adds placeholder items. When the server reports
 * done, it loads the first gif's frames into those items through gifLoader and gifCallback.
 * saveThumbnail writes a bitmap to a temp PNG and uploads it, while replaceMedia uploads and then
 * calls setFeature. render ends polling and cancels frame loading.
 */
package com.tellavo.zao.ui.choosemedia.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.DecodeFormat
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.FeatureApi
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.feature.FeatureGifEffectRes
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.ui.choosemedia.face.FaceThumbnailLoader
import com.tellavo.zao.ui.choosemedia.face.PortraitSegmenter
import com.tellavo.zao.ui.choosemedia.model.MediaItem
import com.tellavo.zao.ui.choosemedia.model.SegmentResult
import com.tellavo.zao.util.CommonUtil
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft
import com.mm.util.StringUtils2
import com.mm.util.thread.MainThreadExecutor

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

import java.io.File
import java.util.Date

class BeautyFeaturePresenter(private val iView: ChooseMediaContract.ChooseMediaView)
    : BasePresenter(), ChooseMediaContract.ChooseMediaPresenter {

    /**
     * True while placeholder items sit at the end of beautyItems; it decides whether arriving
     * frames overwrite them or are appended.
     */
    private var placeholdersAdded: Boolean = false
    /**
     * How many placeholders were appended; removePlaceholders and gifCallback use it to find where
     * they start (list size minus this).
     */
    private var placeholderCount: Int = 0
    /**
     * Set by render; a pending re-poll checks it when it fires and stops polling once it is true.
     */
    private var rendered: Boolean = false

    /**
     * Shared list: getMediaList replaces it, then placeholders and frames are appended to it or
     * overwritten at its end.
     */
    private var beautyItems: ArrayList<MediaItem> = ArrayList()
    /**
     * Becomes true once gifCallback receives frames; isSelectionEnabled reports it.
     */
    private var segmentReady: Boolean = false
    private var selectedIndex: Int = -1
    override fun getMediaCount(): Int = selectedIndex

    override fun isSelectionEnabled(): Boolean = segmentReady


    /**
     * Builds a fresh ten-item list, a checked header then nine swatches, and keeps it as
     * beautyItems, so later placeholder and frame steps mutate the very list returned here.
     */
    override fun getMediaList(): List<MediaItem> {
            beautyItems = ArrayList()
            // view type 0: header item
            beautyItems.add(MediaItem(0, checked = true))

            // view type 16: color swatch item
            beautyItems.add(MediaItem(16, R.color.white))
            beautyItems.add(MediaItem(16, R.color.maize))
            beautyItems.add(MediaItem(16, R.color.paleRose))
            beautyItems.add(MediaItem(16, R.color.paleSalmonTwo))
            beautyItems.add(MediaItem(16, R.color.paleSalmon))
            beautyItems.add(MediaItem(16, R.color.fadedPink))
            beautyItems.add(MediaItem(16, R.color.lightGreyGreen))
            beautyItems.add(MediaItem(16, R.color.seafoamBlue))
            beautyItems.add(MediaItem(16, R.color.softBlue))

            return beautyItems
        }

    /**
     * Runs CropSubscriber on an IO scheduler because Glide's get and file decoding block, and
     * delivers the result on the main thread; the subscription is added to disposables.
     */
    override fun loadMedia(avatarPath: String) {
        disposables.add(Observable.create(CropSubscriber(avatarPath))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer { result ->
                    iView.showSegmentResult(result)
                }, Consumer { throwable ->
                    MDLog.printErrStackTrace(TAG, throwable)
                    // A null result tells the view that loading or segmentation failed; release
                    // here covers the case where CropSubscriber threw before its own release call.
                    iView.showSegmentResult(null)
                    PortraitSegmenter.release()
                }))
    }

    /**
     * Polls the gif-effect status for featureId: while unfinished it adds placeholders once and
     * re-polls after waitTime, and when finished it loads frames from the first gif.
     */
    override fun removeMedia(featureId: String) {
        subscribeTo(ApiClient.createService(FeatureApi::class.java).getGifEffects(featureId),
                object : BaseSubscriber<ApiResult<FeatureGifEffectRes>>(iView, false) {
                    override fun onSuccess(result: ApiResult<FeatureGifEffectRes>?) {
                        // A missing result or missing data ends this poll silently, with no
                        // re-poll scheduled.
                        val info = result?.data ?: return

                        // Zero placeholders means there is nothing to show, so polling stops here.
                        if (info.placeHolerCount == 0) {
                            return
                        }

                        if (!info.isDone()) {
                            // Only the first unfinished response appends placeholders; later polls
                            // just reschedule. Example: a 10-item list with placeHolerCount 4
                            // appends items 10..13 and calls showProgress(10, 4).
                            if (!placeholdersAdded) {
                                //显示占位符
                                placeholdersAdded = true
                                placeholderCount = info.placeHolerCount
                                for (i in 0 until info.placeHolerCount) {
                                    // view type 3: placeholder item
                                    beautyItems.add(MediaItem(3))
                                }
                                iView.showProgress(beautyItems.size - placeholderCount, placeholderCount)
                            }

                            // Re-polls with the same featureId after waitTime scaled by 1000. The
                            // rendered check runs only when the runnable fires, so render stops
                            // the loop without removing the posted task.
                            MainThreadExecutor.postDelayed(TAG + "_GifEffect", Runnable {
                                if (!rendered) {
                                    removeMedia(featureId)
                                }
                            }, info.waitTime * 1000L)

                        } else {
                            val gifs = info.featureGifs
                            if (gifs == null) {
                                removePlaceholders()
                                return
                            }
                            // A null list, an empty list or an empty first url all end in
                            // removePlaceholders; only gifs[0] is used and other entries are
                            // ignored.
                            if (gifs.isEmpty() || StringUtils2.isEmpty(gifs[0].url)) {
                                removePlaceholders()
                                return
                            }
                            // Frames come back through gifCallback, which fills the placeholders
                            // or appends new items.
                            gifLoader.loadThumbnails(gifs[0].url!!, gifCallback)
                        }
                    }

                    override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
                        super.onFailure(code, message, dialogInfo)
                        // A failed poll clears any placeholders so the list does not keep waiting
                        // items.
                        removePlaceholders()
                    }
                })
    }

    /**
     * Drops placeholderCount items from the end of beautyItems, relying on placeholders being the
     * last entries. It then clears both fields so a later poll can add them again, and shows the
     * failure text even when no placeholders existed.
     */
    private fun removePlaceholders() {
        if (placeholdersAdded) {
            val size = placeholderCount
            val listSize = beautyItems.size
            for (i in 0 until size) {
                beautyItems.removeAt(beautyItems.size - 1)
            }
            iView.showFaceRegion(listSize - 1 - size, size)
            placeholdersAdded = false
            placeholderCount = 0
        }

        iView.showText("获取融合图失败E2")
    }


    /**
     * Uploads the file at blurPath as the thumb_blur part, with type sent as the string "0" plus
     * featureId; success only calls showLoading.
     */
    override fun updateMediaPath(featureId: String, blurPath: String) {
        val type = 0
        subscribeTo(ApiClient.createService(FeatureApi::class.java).uploadBlur(
                CommonUtil.toRequestBody(type.toString() + ""),
                CommonUtil.toRequestBody(featureId),
                CommonUtil.createFilePart("thumb_blur", blurPath)
        ), object : BaseSubscriber<ApiResult<Any>>(iView, true) {
            override fun onSuccess(result: ApiResult<Any>?) {
                iView.showLoading()
            }
        })
    }

    /**
     * Hides loading, saves the bitmap on an IO thread to a temp file named from FeatureConfigs'
     * prefix plus the current time in milliseconds, then uploads it through updateMediaPath.
     */
    override fun saveThumbnail(featureId: String, bitmap: Bitmap) {
        iView.hideLoading()
        val tempFile = File(FeatureConfigs.getTempPrefix() + Date().time)
        disposables.add(Observable.create(SegmentSubscriber(tempFile, bitmap))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    iView.reset()
                    if (it) {
                        // A true save result is rechecked on disk. Throwing inside this onNext
                        // consumer makes RxJava route the exception to the error consumer below,
                        // which shows the E2 message.
                        if (!tempFile.exists() || tempFile.length() <= 0) {
                            CommonUtil.reportError(Exception("tempFile is empty"))
                            throw Exception("tempFile is empty")
                        }
                        updateMediaPath(featureId, tempFile.absolutePath)
                    } else {
                        iView.openUrl("设置失败，请稍后再试E1")
                    }

                }, Consumer { throwable ->
                    iView.reset()
                    iView.openUrl("设置失败，请稍后再试E2")
                    MDLog.printErrStackTrace(TAG, throwable)
                }))
    }

    /**
     * Sends the same upload as updateMediaPath, but its success handler chains deleteFeature, so
     * setFeature is called only after the upload reports success.
     */
    override fun replaceMedia(featureId: String, blurPath: String) {

        val type = 0
        val upload = ApiClient.createService(FeatureApi::class.java).uploadBlur(
                CommonUtil.toRequestBody(type.toString() + ""),
                CommonUtil.toRequestBody(featureId),
                CommonUtil.createFilePart("thumb_blur", blurPath)
        )
        iView.hideLoading()
        subscribeTo(upload, object : BaseSubscriber<ApiResult<Any>>(iView, false) {

            override fun onSuccess(result: ApiResult<Any>?) {
                deleteFeature(featureId)
            }
        })
    }

    /**
     * Calls setFeature for featureId and dismisses loading once it succeeds; replaceMedia is its
     * only caller.
     */
    private fun deleteFeature(featureId: String) {
        subscribeTo(ApiClient.createService(FeatureApi::class.java).setFeature(featureId),
                object : BaseSubscriber<ApiResult<Any>>(iView, true) {

                    override fun onSuccess(result: ApiResult<Any>?) {
                        iView.dismissLoading()
                    }
                })
    }

    /**
     * Marks the presenter rendered so pending re-polls stop, and cancels gifLoader's current
     * thumbnail load.
     */
    override fun render() {
        super.render()
        rendered = true

        gifLoader.cancel()
    }

    /**
     * Produces the source image and its segmentation; any exception thrown here is passed by
     * Observable.create to the error consumer in loadMedia.
     */
    private class CropSubscriber(
            private val avatarPath: String
    ) : ObservableOnSubscribe<SegmentResult> {

        override fun subscribe(e: ObservableEmitter<SegmentResult>) {
            val cropBitmap =
                    if (avatarPath.contains("http://") || avatarPath.contains("https://")) {
                        Glide.with(AppDirs.getApplication())
                                .asBitmap()
                                .load(avatarPath)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .submit()
                                .get() ?: throw Exception("download bitmap error")

                    } else {
                        var bitmap = BitmapFactory.decodeFile(avatarPath) ?: throw Exception("bitmap is null")
                        // Takes a square of the shorter side, centered horizontally but anchored
                        // at the top. Example: 1200x800 gives minSize 800 and startX 200; 800x1200
                        // gives the top 800x800.
                        val minSize = if (bitmap.height >= bitmap.width) bitmap.width else bitmap.height
                        val startX = (bitmap.width - minSize) / 2
                        bitmap = Bitmap.createBitmap(bitmap, startX, 0, minSize, minSize)
                        bitmap ?: throw Exception("crop bitmap null")
                    }

            val segmentBitmap = PortraitSegmenter.segmentBitmap(cropBitmap) ?: throw Exception("segment bitmap is null")
            // Release runs only after segmentation succeeds; when an earlier step throws, the
            // error handler in loadMedia calls release instead.
            PortraitSegmenter.release()

            e.onNext(SegmentResult(cropBitmap, segmentBitmap))
        }
    }

    /**
     * Writes the bitmap as a PNG and emits whether FeatureConfigs reported success.
     */
    private class SegmentSubscriber(private val tempFile: File, private val bitmap: Bitmap) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            // A leftover non-empty file at the same path is deleted before saving, so the size
            // check in saveThumbnail cannot pass on old content.
            if (tempFile.exists() && tempFile.length() > 0)
                tempFile.delete()
            val result = FeatureConfigs.saveBitmapAsPng(tempFile, bitmap)
            emitter.onNext(result)
        }
    }

    private val gifLoader = FaceThumbnailLoader()
    /**
     * Receives decoded frames for the first gif and places them in beautyItems, either over the
     * placeholders or appended to the list.
     */
    private val gifCallback = object : FaceThumbnailLoader.ThumbnailCallback {
        override fun onStart() {
        }

        override fun onSuccess(nodes: MutableList<VideoDataRetrieverBySoft.Node>) {
            val gifFrames = nodes
            // Enables selection as soon as any frame list arrives, even an empty one.
            segmentReady = true
            if (placeholdersAdded) {
                // Index of the first placeholder; example: 14 items with 4 placeholders gives 10.
                val frameIndex = beautyItems.size - placeholderCount
                for (i in gifFrames.indices) {
                    val position = frameIndex + i
                    // Frames beyond the end of the list are dropped; with fewer frames than
                    // placeholders, the remaining items stay as view type 3.
                    if (position > beautyItems.size - 1) {
                        break
                    }

                    val mediaItem = beautyItems[position]
                    // view type 2: fused frame item
                    mediaItem.viewType = 2
                    mediaItem.bitmap = gifFrames[i].bmp
                }

                // Progress is reported over the whole placeholder range, even when fewer frames
                // filled it.
                iView.updateProgress(frameIndex, placeholderCount)
            } else {
                //添加完融合图
                for (i in gifFrames.indices) {
                    beautyItems.add(MediaItem(2, bitmap = gifFrames[i].bmp))
                }
                // With 10 items and 4 appended frames, this passes 10, the first frame index.
                iView.showProgress(beautyItems.size - gifFrames.size, gifFrames.size)
            }
        }

        // A failure only shows a message; any placeholders stay in the list.
        override fun onError(msg: String?) {
            iView.showText("获取融合图失败E3")
        }
    }

    companion object {

        /**
         * Used for log output and as the prefix of the delayed poll's tag.
         */
        private const val TAG = "BeautyFeaturePresenter"
    }
}

/*
 * Runs one face-feature scan over a list of image paths on an IO thread and reports each image's
 * result and the end of the run through a listener. startScan checks and sets the shared scanning
 * flag. ScanSubscriber then loads the models and skips paths already stored as invalid or failing
 * the aspect check. It scans the rest, keeps qualifying features and records images with none as
 * invalid. ScanSuccessConsumer or ScanErrorConsumer run on the main thread and clear the flag, so
 * a new scan can start only after one of them has run. resetAutoFind separately clears stored scan
 * flags once, in the background.
 */
package com.tellavo.zao.ui.photopicker.facescan

import android.annotation.SuppressLint
import com.galravan.mdlog.MDLog
import com.tellavo.zao.database.repository.FeatureInvalidRepository
import com.tellavo.zao.database.repository.FeatureMediaRepository
import com.tellavo.zao.models.db.FeatureInvalid
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper
import com.tellavo.zao.util.CollectionUtils
import com.tellavo.zao.util.CommonUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * - Use MMCV for image analysis
 */
object FaceScanManager {
    /**
     * Shared run flag. startScan sets it, the worker reads it before each image, and both
     * consumers clear it. Setting it to false from outside ends the loop at the next image.
     */
    var scanning = false

    /**
     * onStart runs on the caller's thread, onProgress on the IO thread inside the loop, and
     * onComplete and onError on the main thread.
     */
    interface FaceScanListener {
        fun onStart()
        fun onProgress(path: String, list: List<FeatureMedia>, index: Int)
        fun onComplete()
        fun onError()
    }

    @SuppressLint("CheckResult")
    fun startScan(
        imagePaths: List<String>,
        listener: FaceScanListener?,
        enableFree: Boolean = false
    ) {
        // A call made while a scan is running is ignored, and its listener gets no callback.
        if (scanning) {
            MDLog.d("FeatureScan -- ", "正在扫描...")
            return
        }

        listener?.onStart()
        scanning = true

        // Model loading and scanning run on an IO thread; the terminal consumers are moved to the
        // main thread.
        Observable
            .create(ScanSubscriber(imagePaths, listener))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ScanSuccessConsumer(listener), ScanErrorConsumer(listener))
    }

    private class ScanSubscriber(
        val imagePaths: List<String>,
        val listener: FaceScanListener?
    ) : ObservableOnSubscribe<List<FeatureMedia>> {
        override fun subscribe(emitter: ObservableEmitter<List<FeatureMedia>>) {
            // Only the first two models are required; the expression model may be null and is
            // passed on as it is.
            val videoProcessor = MMCVHelper.loadVideoProcessor()
            val seldeViaQuality = MMCVHelper.loadFaceQuality()
            val express = MMCVHelper.loadExpress()

            // Whatever did load is released before throwing, so no loaded model stays held when
            // the error consumer runs.
            if (videoProcessor == null || seldeViaQuality == null) {
                videoProcessor?.Release()
                seldeViaQuality?.Release()
                express?.Release()

                throw Exception("Load model failed")
            } else {
                val invalidRepo = FeatureInvalidRepository()

                val resultList = ArrayList<FeatureMedia>()

                try {

                imagePaths.forEachIndexed { index, imagePath ->
                    if (!scanning) {
                        MDLog.d("FeatureScan -- ", "终止扫描")

                        emitter.onNext(resultList)
                        emitter.onComplete()
                        return
                    }

                    MDLog.d("FeatureScan -- ", "当前图片开始处理：$imagePath")

                    // Images recorded as invalid earlier are skipped without a progress call.
                    if (invalidRepo.hasInvalidFeature(imagePath, false)) {
                        MDLog.d("FeatureScan -- ", "当前图片为无效图片，已过滤：$imagePath")
                    } else {
                        if (!MMCVHelper.isNormalAspect(imagePath)) {
                            MDLog.d("FeatureScan -- ", "当前图片不合法，已过滤：$imagePath")
                        } else {
                            val features =
                                MMCVHelper.scanImage(
                                    videoProcessor,
                                    seldeViaQuality,
                                    express,
                                    imagePath,
                                    100
                                )

                            // resultList holds only the current image's features, so the final
                            // emission carries the last scanned image's list.
                            resultList.clear()
                            if (features != null && features.isNotEmpty()) {
                                features.forEach {
                                    // A feature is kept only when it is not enabled and has
                                    // remainingScore of at least 3; for example, remainingScore 2
                                    // drops it even when it is not enabled.
                                    if (!it.featureScore.enabled && it.featureScore.remainingScore >= 3) {
                                        resultList.add(it)

                                        CommonUtil.cacheFeatureFiles(it)
                                    }

                                }
                            }

                            // An image with no kept feature is saved as invalid, so later scans
                            // skip it at the hasInvalidFeature check.
                            if (CollectionUtils.isEmpty(resultList)) {
                                val invalid = FeatureInvalid().apply {
                                    this.imgSourcePath = imagePath
                                }
                                invalidRepo.save(invalid)

                                MDLog.d("FeatureScan -- ", "当前图片为无效图片，已记录：$imagePath")
                            }

                            // Called for every scanned image, even when its list is empty. The
                            // listener gets a copy: resultList is cleared for the next image while
                            // the listener may still hand this one on to the main thread.
                            listener?.onProgress(imagePath, ArrayList(resultList), index)
                        }
                    }
                }

                emitter.onNext(resultList)
                emitter.onComplete()
                } finally {
                    videoProcessor.Release()
                    seldeViaQuality.Release()
                    express?.Release()
                }
            }
        }
    }

    private class ScanSuccessConsumer(val listener: FaceScanListener?) : Consumer<List<FeatureMedia>> {
        override fun accept(t: List<FeatureMedia>?) {
            // Clearing the flag here, on the main thread, is what allows the next startScan.
            scanning = false
            listener?.onComplete()
        }
    }

    private class ScanErrorConsumer(val listener: FaceScanListener?) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
            // Errors, including a failed model load, also clear the flag, so a scan can be started
            // again.
            scanning = false
            listener?.onError()
        }
    }

    /**
     * The reset runs at most once per stored preference. The key defaults to true and is set to
     * false before the background work starts, so a failed reset is not retried.
     */
    fun resetAutoFind() {
        if (KvStorage.getAppBoolean(
                "key_has_auto_find_121",
                true
            )
        ) {
            KvStorage.putAppValue(
                "key_has_auto_find_121",
                false
            )

            // Fire-and-forget on an IO thread; nothing observes the result.
            Observable
                .create(ResetAutoFindSubscriber())
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    private class ResetAutoFindSubscriber : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            // Failures in the reset are logged and swallowed, and the emitter still receives true.
            try {
                val timeStart = System.currentTimeMillis()
                MDLog.d("FeatureScan -- ", "重置自动查找数据")

                FeatureMediaRepository().resetScanFlags()

                val timeEnd = System.currentTimeMillis()

                MDLog.d("FeatureScan -- ", "重置自动查找数据完成" + (timeEnd - timeStart) + "ms")
            } catch (t: Exception) {
                MDLog.printErrStackTrace("FeatureScan -- ", t)
            }

            emitter.onNext(true)
        }
    }
}

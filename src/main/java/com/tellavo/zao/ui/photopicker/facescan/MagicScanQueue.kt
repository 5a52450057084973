/*
 * Runs a background thread that takes image paths from a blocking queue, scans each one for face
 * features and reports the images that have them. start3 bumps a generation counter and starts a
 * ScanWorker bound to that generation. enqueue feeds paths only while running, and stop and
 * requestStop put a sentinel that wakes the worker from take(). Found images are stored and passed
 * to onImageFound; images without features are recorded as invalid with scanType 2. When a worker
 * ends, it resets the running flag and clears the queue only if its generation is still current.
 */
package com.tellavo.zao.ui.photopicker.facescan

import com.galravan.mdlog.MDLog
import com.tellavo.zao.database.repository.FeatureInvalidRepository
import com.tellavo.zao.database.repository.MagicScanImageRepository
import com.tellavo.zao.models.db.FeatureInvalid
import com.tellavo.zao.models.db.MagicScanImage
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper
import com.mm.util.StringUtils2
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

class MagicScanQueue(private val magicFaceScanHelperListener: MagicScanListener) {
    /**
     * Holds pending paths and the "-STOP" sentinel; enqueue callers and the worker thread share
     * it.
     */
    val queue = LinkedBlockingQueue<String>()
    @Volatile
    private var running = false
    /**
     * Incremented by each start3. A worker compares it with the value it captured at creation, so
     * an older worker stops looping and leaves shared state alone once a newer one has started.
     */
    @Volatile
    private var generation = 0

    interface MagicScanListener {
        fun onStart()
        fun onImageFound(image: MagicScanImage)
        fun onFinish()
        fun onError()
    }

    fun start3() {
        // Drops a leftover sentinel so the new worker does not stop on its first take.
        queue.remove("-STOP")
        generation++
        running = true

        ScanWorker().start()
    }

    // "-STOP" is a sentinel that wakes the blocked worker so it can exit
    fun stop() {
        queue.put("-STOP")
        running = false
    }

    /**
     * Wakes and ends the worker without clearing running, so enqueue keeps accepting paths until
     * the worker's finally clears the flag and the queue.
     */
    fun requestStop() {
        queue.put("-STOP")
    }

    fun enqueue(imagePaths: List<String>) {
        // Paths given before start3 or after stop are dropped.
        if (!running)
            return

        imagePaths.forEach {
            queue.put(it)
        }
    }

    inner class ScanWorker : Thread() {
        /**
         * Captured when the worker is constructed, inside start3 after the increment.
         */
        private val gen = generation

        override fun run() {
            magicFaceScanHelperListener.onStart()

            try {
                val videoProcessor = MMCVHelper.loadVideoProcessor()
                val seldeViaQuality = MMCVHelper.loadFaceQuality()
                val express = MMCVHelper.loadExpress()

                if (videoProcessor == null || seldeViaQuality == null) {
                    videoProcessor?.Release()
                    seldeViaQuality?.Release()
                    express?.Release()

                    throw Exception("Load model failed")
                } else {
                    val invalidRepo = FeatureInvalidRepository()
                    val msRepo = MagicScanImageRepository()

                    // The condition is checked only between takes. A worker blocked in take()
                    // notices a stop only when an item arrives, which is why stop puts the
                    // sentinel.
                    while (running && gen == generation) {
                        val path = queue.take()
                        // The sentinel, or any path taken after stop, releases the models and
                        // returns; the finally still calls onFinish.
                        if (!running || path == "-STOP") {
                            MDLog.d("MagicScan", "终止扫描")
                            videoProcessor.Release()
                            seldeViaQuality.Release()
                            express?.Release()
                            return
                        } else {
                            // Missing or empty files are skipped without being recorded as
                            // invalid.
                            if (!File(path).exists() || File(path).length() <= 0) {
                                continue
                            }
                            MDLog.d("MagicScan", "当前图片开始处理：$path, thread:${Thread.currentThread().name}")

                            // Paths already recorded as invalid are skipped before any scan.
                            if (invalidRepo.hasInvalidFeature(path, true)) {
                                MDLog.d("MagicScan", "当前图片为无效图片，已过滤：$path")
                                continue
                            }

                            if (!MMCVHelper.isNormalAspect(path)) {
                                MDLog.d("MagicScan", "当前图片不合法，已过滤：$path")
                                continue
                            }

                            if (StringUtils2.isEmpty(path) || !File(path).exists() || File(path).length() == 0L) {
                                MDLog.d("MagicScan", "当前图片路径失效，已过滤：$path")
                                continue
                            }

                            val features =
                                MMCVHelper.scanImage(
                                    videoProcessor,
                                    seldeViaQuality,
                                    express,
                                    path,
                                    100)

                            // Any non-empty result counts here, with no score filter, unlike the
                            // feature filter in FaceScanManager.
                            if (features != null && features.isNotEmpty()) {
                                val msImage = MagicScanImage()

                                msImage.imagePath = path
                                msImage.imageCreateTime = File(path).lastModified()
                                msRepo.saveIfAbsent(msImage)
                                // onImageFound runs on this worker thread, not the main thread.
                                magicFaceScanHelperListener.onImageFound(msImage)
                                continue
                            } else {
                                val invalid = FeatureInvalid().apply {
                                    this.imgSourcePath = path
                                    this.scanType = 2
                                }
                                invalidRepo.save(invalid)

                                MDLog.d("MagicScan", "当前图片为无效图片，已记录：$path")
                            }
                        }
                    }
                    FaceScanManager.scanning = false

                    // Reached when the loop condition fails, after stop or after a newer start3
                    // changed the generation; the models are released here.
                    videoProcessor.Release()
                    seldeViaQuality.Release()
                    express?.Release()
                }
            } catch (t: Exception) {
                MDLog.printErrStackTrace("scanFacesForMagic", t)

                // A failed model load or any other exception ends the worker with onError, and the
                // finally then calls onFinish.
                magicFaceScanHelperListener.onError()
            } finally {
                // A stale worker skips this, so it does not reset the flag or clear the queue of a
                // newer worker; onFinish is called either way.
                if (gen == generation) {
                    running = false

                    queue.clear()
                }
                magicFaceScanHelperListener.onFinish()
            }
        }
    }
}

/*
 * Copies three model files from assets into the app's model directory. preloadModels hands the
 * copy task to Scheduler. The three path properties rebuild the target paths on each read without
 * checking that the copy has run, so a path read before the task finishes can point at a missing
 * file.
 */
package com.tellavo.zao.ui.choosemedia.recorder.filter

import com.galravan.mdlog.MDLog
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.util.FilePathUtil
import com.dorviria.xscan.utils.FileUtil
import com.mm.util.thread.Scheduler
import java.io.File

object RecorderModelManager {
    fun preloadModels() {
        Scheduler.execute(2, ModelCopyTask)
    }

    val faceModelPath: String
        get() = File(FilePathUtil.getModelDir(), "mmcv_android_fa_model").absolutePath

    val faceDetectModelPath: String
        get() = File(FilePathUtil.getModelDir(), "mmcv_android_mace_fd_model").absolutePath

    val momentModelPath: String
        get() = File(FilePathUtil.getModelDir(), "mmcv_android_mace_moment_sg_model").absolutePath

    private object ModelCopyTask : Runnable {
        override fun run() {
            val startTime = System.currentTimeMillis()
            // Each model is copied only when its file is missing, so repeat runs skip files
            // already present. The asset name and the target file name are the same.
            if (!File(FilePathUtil.getModelDir(), "mmcv_android_fa_model").exists()) {
                FileUtil.copyAssets(AppDirs.getApplication(), "mmcv_android_fa_model", File(FilePathUtil.getModelDir(), "mmcv_android_fa_model"))
            }
            if (!File(FilePathUtil.getModelDir(), "mmcv_android_mace_fd_model").exists()) {
                FileUtil.copyAssets(AppDirs.getApplication(), "mmcv_android_mace_fd_model", File(FilePathUtil.getModelDir(), "mmcv_android_mace_fd_model"))
            }
            if (!File(FilePathUtil.getModelDir(), "mmcv_android_mace_moment_sg_model").exists()) {
                FileUtil.copyAssets(AppDirs.getApplication(), "mmcv_android_mace_moment_sg_model", File(FilePathUtil.getModelDir(), "mmcv_android_mace_moment_sg_model"))
            }
            // Logs the elapsed milliseconds for all three checks and copies.
            MDLog.i("RecorderModelManager", "copy time:" + (System.currentTimeMillis() - startTime))
        }
    }
}

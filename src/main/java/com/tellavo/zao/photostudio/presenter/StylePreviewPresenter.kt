/*
 * Drives the style preview screen: it holds a style list and the current style id, asks the server
 * to make a photo for that style, and tracks the returned server task by polling it through
 * TaskManager. makeImage and RetryMakeSubscriber both turn a PhotoMakeConfig into a Task with a
 * scaled timeout and schedule a PhotoStudioTask poller at a 500 interval. lastTask is the shared
 * state that retryTask, resumeTask, saveImage's file name and the save and restore methods all
 * read. saveImage loads a bitmap and writes it to the DCIM directory through ImageSaveCallback.
 * Make results go back to the view through saveStyle and retry results through renameStyle.
 */
package com.tellavo.zao.photostudio.presenter

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.photostudio.api.PhotoStudioApi
import com.tellavo.zao.photostudio.bean.PhotoMakeConfig
import com.tellavo.zao.photostudio.bean.PhotoStyle
import com.tellavo.zao.photostudio.contract.StyleDetailContract
import com.tellavo.zao.photostudio.task.PhotoStudioTask
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.task.TaskPoller
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.ImageUtils2
import com.tellavo.zao.util.ToastUtil
import java.io.File
import java.lang.ref.WeakReference

/**
 * The constructor parameter typed as the contract's DetailPresenter is used here as the UI target
 * for every callback.
 */
class StylePreviewPresenter(private val view: StyleDetailContract.DetailPresenter) : BasePresenter(), StyleDetailContract.DetailView {
    private val styles: ArrayList<PhotoStyle> = ArrayList()
    private var selectedStyleId: String? = null
    /**
     * The only task this presenter schedules, retries or resumes; it is replaced by each
     * successful make or retry and kept across state saves as a Parcelable.
     */
    private var lastTask: Task? = null
    fun setStyles(styleList: List<PhotoStyle>, styleId: String?) {
        styles.clear()
        styles.addAll(styleList)
        // Because selectStyle returns early on an unchanged id, calling setStyles with the current
        // id replaces the list but does not refresh the cover.
        selectStyle(styleId)
    }

    fun selectStyle(styleId: String?) {
        // TextUtils.equals treats two nulls as equal, so passing null while nothing is selected
        // does nothing.
        if (TextUtils.equals(selectedStyleId, styleId)) {
            return
        }
        selectedStyleId = styleId
        val filterStyle: List<PhotoStyle> = styles.filter {
            TextUtils.equals(
                it.styleId,
                selectedStyleId
            )
        }
        // If no style matches, the new id is still stored, but the cover and energy message keep
        // their old values.
        if (filterStyle.isNotEmpty()) {
            view.showCover(filterStyle[0].coverUrl)
            view.showEnergyMsg(filterStyle[0].energyMsg)
        }
    }

    fun saveImage(imageUrl: String) {
        var targetUrl = imageUrl
        // If several styles share the id, the last one wins; its name becomes both the label and
        // the base of the file name.
        val found = styles.lastOrNull { TextUtils.equals(it.styleId, selectedStyleId) }
        if (found != null) {
            targetUrl = found.styleName
        }
        view.hideLoading()
        val fileName: String =
            String.format("%1s_%2s.%3s", targetUrl.substringAfterLast('/'), lastTask?.taskId, imageUrl.substring(imageUrl.lastIndexOf(".") + 1))
        val context: Context = AppDirs.getApplication()
        // Weak reference, so a slow bitmap load does not keep the presenter alive.
        val presenter = WeakReference(this)
        val callback = ImageSaveCallback(targetUrl, fileName, presenter)
        ImageLoader.loadBitmap(context, imageUrl, callback)
    }


    fun makeImage() {
        // A null or empty id only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(selectedStyleId)) {
            ToastUtil.showResource(R.string.photo_studio_select_style_first)
            return
        }
        val service = ApiClient.createService(
            PhotoStudioApi::class.java)
        val single = service.makePhoto(selectedStyleId)
        val subscriber: BaseSubscriber<ApiResult<PhotoMakeConfig>> =
            object : BaseSubscriber<ApiResult<PhotoMakeConfig>>(view) {
                override fun onSuccess(apiResult: ApiResult<PhotoMakeConfig>?) {
                    var config: PhotoMakeConfig? = null
                    if (apiResult != null) {
                        config = apiResult.data
                    }
                    if (config != null) {
                        // The config timeout is scaled by 1000, so 30 becomes 30000, while 0 or a
                        // negative value falls back to 5000.
                        var timeout: Long = config.timeout * 1000
                        if (timeout <= 0) {
                            timeout = 5000
                        }
                        val newTask: Task = Task(
                            config.taskId,
                            3,
                            1,
                            null,
                            timeout
                        )
                        val task: TaskPoller = PhotoStudioTask(
                            newTask,
                            timeout,
                            500
                        )
                        // The previous task's polling is stopped before it is replaced, so a new
                        // make leaves only one task polled from here.
                        if (!TextUtils.isEmpty(lastTask?.taskId)) {
                            TaskManager.getInstance().stopChecking(lastTask!!.taskId)
                        }
                        lastTask = newTask
                        TaskManager.getInstance().scheduleTask(newTask, 3, 500, true, false, task)
                        return
                    }
                    // A success without data is reported the same way as a failure, but with a
                    // null message.
                    this@StylePreviewPresenter.view.saveStyle(null, null)
                    MDLog.e("PhotoPreview", "make api result error: empty data")
                }

                override fun onFailure(code: Int, msg: String, dialogInfo: DialogInfo?) {
                    super.onFailure(code, msg, dialogInfo)
                    this@StylePreviewPresenter.view.saveStyle(msg, null)
                    MDLog.e("PhotoPreview", "make failed: $msg")
                }
            }
        ApiClient.subscribeFlowable(single, subscriber)
    }

    fun retryTask() {
        if (lastTask != null && lastTask!!.taskId != null) {
            val service = ApiClient.createService(PhotoStudioApi::class.java)
            val subscriber: BaseSubscriber<ApiResult<PhotoMakeConfig>> =
                RetryMakeSubscriber(view, this)
            // A null subscription falls through to the same log as a missing task id.
            if (ApiClient.subscribeFlowable(service.retryMake(lastTask!!.taskId), subscriber) != null) {
                return
            }
        }
        MDLog.e("PhotoPreview", "retry task id is null")
    }

    fun showImage(imageUrl: String, width: Int, height: Int) {
        view.showImage(imageUrl, width, height)
    }

    fun resumeTask() {
        // Resumes polling the stored task with its saved timeout and makes no server request,
        // which suits a task restored through onRestoreState.
        val last = lastTask
        if (last != null) {
            val task: TaskPoller = PhotoStudioTask(
                last,
                last.timeout,
                500
            )
            TaskManager.getInstance()
                .scheduleTask(last, 3, 500, true, false, task)
            return
        }
        MDLog.e("PhotoPreview", "last task is null")
    }

    fun onSaveState(outState: Bundle) {
        // The key must match onRestoreState; a null lastTask is stored as null.
        outState.putParcelable("style_preview_presenter_last_task", lastTask)
    }

    fun onRestoreState(savedState: Bundle) {
        // Yields null if nothing was saved, which makes resumeTask and retryTask only log.
        lastTask = savedState.getParcelable("style_preview_presenter_last_task")
    }

    class ImageSaveCallback(
        private val label: String,
        private val fileName: String,
        private val ref: WeakReference<StylePreviewPresenter>
    ) : ImageLoader.BitmapLoadCallback {
        override fun onSuccess(bitmap: Bitmap?) {
            // The view is reset before the bitmap is checked, so loading ends on every outcome.
            ref.get()?.view?.reset()
            if (bitmap != null) {
                val outFile:  File = File(FilePathUtil.getDcimDir(), fileName)
                // An existing non-empty file with the same name counts as saved and is not
                // rewritten, so saving the same task's image twice makes no duplicate.
                if (outFile.exists() && outFile.length() > 0) {
                    ToastUtil.showResource(R.string.save_video_success)
                    ref.get()?.view?.onImageSaved(label)
                } else if (FeatureConfigs.saveBitmap(outFile, bitmap)) {
                    ToastUtil.showResource(R.string.save_video_success)
                    ref.get()?.view?.onImageSaved(label)
                    // The media scan runs only after a fresh write.
                    ImageUtils2.scanFile(outFile.absolutePath)
                } else {
                    ToastUtil.showResource(R.string.save_video_failed)
                }
            } else {
                ToastUtil.showResource(R.string.save_video_failed)
            }
        }

        override fun onFailure(exception: Exception?) {
            ref.get()?.view?.reset()
            ToastUtil.showResource(R.string.save_video_failed)
        }

    }

    /**
     * Mirrors makeImage's success handling, but it holds the presenter strongly and reports empty
     * data and failures through renameStyle.
     */
    private class RetryMakeSubscriber(
        view: MvpCallback?,
        private val presenter: StylePreviewPresenter
    ) : BaseSubscriber<ApiResult<PhotoMakeConfig>>(view) {
        override fun onSuccess(apiResult: ApiResult<PhotoMakeConfig>?) {
            var config: PhotoMakeConfig? = null
            if (apiResult != null) {
                config = apiResult.data
            }
            if (config != null) {
                var timeout: Long = config.timeout * 1000
                if (timeout <= 0) {
                    timeout = 5000
                }
                val newTask = Task(
                    config.taskId,
                    3,
                    1,
                    null,
                    timeout
                )
                val task: TaskPoller = PhotoStudioTask(
                    newTask,
                    timeout,
                    500
                )
                // The new task replaces lastTask, so later retries and saves use its id.
                presenter.lastTask = newTask
                TaskManager.getInstance()
                    .scheduleTask(newTask, 3, 500, true, false, task)
                return
            }
            presenter.view.renameStyle(null, null)
            MDLog.e("PhotoPreview", "retry api result error: empty data")
        }

        override fun onFailure(code: Int, msg: String, dialogInfo: DialogInfo?) {
            super.onFailure(code, msg, dialogInfo)
            presenter.view.renameStyle(msg, null)
            MDLog.e("PhotoPreview", "retry failed: $msg")
        }
    }

    companion object {
    }
}

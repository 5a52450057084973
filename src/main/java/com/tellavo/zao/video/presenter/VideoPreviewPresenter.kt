/*
 * Loads one video's profile from the server and passes it to the view as a Video built from the
 * returned clip. The request runs through the base presenter's subscribeTo, tied to the given
 * lifecycle. The refresh flag only changes how a failure is reported; a success is handled the
 * same way in both cases.
 */
package com.tellavo.zao.video.presenter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.video.api.VideoApiService
import com.tellavo.zao.video.contract.ReplaceContract

class VideoPreviewPresenter(private val view: ReplaceContract.ReplacePresenter, lifecycle: Lifecycle) : BasePresenter(lifecycle) {

    fun loadVideo(id: String) {
        fetchVideo(id, false)
    }

    /**
     * With refresh true, a failure only shows a message and leaves the view's current state alone.
     * Otherwise the base subscriber's failure handling runs and then the view is reset.
     */
    fun fetchVideo(id: String, refresh: Boolean) {
        val service = ApiClient.createService(VideoApiService::class.java)

        subscribeTo(service.getVideoProfile(id), object : BaseSubscriber<ApiResult<VideoClip>>(view, false) {
            override fun onFailure(httpCode: Int, message: String?, alertDialogInfo: DialogInfo?) {
                if (refresh) {
                    val msg = if (message != null && !TextUtils.isEmpty(message)) message else "发生错误，请稍后再试"
                    this@VideoPreviewPresenter.view.showMessage(msg)
                } else {
                    super.onFailure(httpCode, message, alertDialogInfo)
                    this@VideoPreviewPresenter.view.reset()
                }
            }

            override fun onSuccess(result: ApiResult<VideoClip>?) {
                // A null result or null data leaves the view untouched, with no message and no
                // reset.
                result?.data?.let {
                    val video = Video.createVideoFromVideoClip(it)
                    this@VideoPreviewPresenter.view.onMediaUpdated(video)
                }
            }
        })

    }

}

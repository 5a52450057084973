/*
 * Collects the ids of status-0 videos into one comma-joined string and sends a single
 * clearTaskVideos request with it, subscribing on the io scheduler and observing on the main
 * thread. The response goes to a private subscriber whose success and failure handlers are empty.
 * Callers therefore get no result or error back, and nothing waits for the request to finish.
 */
package com.tellavo.zao.video.presenter

import android.text.TextUtils
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.video.api.VideoApiService
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Sends the ids of the videos whose status is 0 to the server, comma separated.
 */
internal object VideoIdSubmitter {

    fun submitVideoIds(videos: Collection<Video>?) {
        // Stays empty when videos is null or no status-0 video has a non-empty id, and the request
        // is still sent with that empty string.
        var result = ""

        if (videos != null) {
            val idList = ArrayList<String>()

            val newVideoList = videos.filter {
                it.status == 0
            }

            newVideoList.forEach {
                if (!TextUtils.isEmpty(it.videoId)) {
                    idList.add(it.videoId)
                }
            }

            if (!idList.isEmpty()) {
                result = idList.joinToString(",")
            }
        }

        val service = ApiClient.createService(VideoApiService::class.java)

        service.clearTaskVideos(result)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(VideoIdSubmitCallback(null))

    }

    private class VideoIdSubmitCallback(mvpView: MvpCallback?) : BaseSubscriber<ApiResult<*>>(mvpView) {

        override fun onSuccess(result: ApiResult<*>?) {
        }

        override fun onFailure(httpCode: Int, message: String?, alertDialogInfo: DialogInfo?) {
        }
    }

}

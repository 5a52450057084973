/*
 * Declares the clip detail screen contract. The presenter loads clips by id, by recommendation or
 * by join code, checks the make queue, and submits, retries and cancels make tasks. The view
 * receives each outcome through a matching show or on callback. Load calls take an optional face
 * array string, while queue and make calls take a parsed JSON array.
 */
package com.tellavo.zao.video.contract

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.upload.MakeModel
import com.tellavo.zao.models.uservideo.MakeRetryModel
import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.ui.share.contract.ShareContract
import org.json.JSONArray

class VideoEditContract {


    interface Presenter : LifecycleMvpView, ShareContract.ResultCallback {

        fun setFavorite(favorite: Boolean)

        fun loadClip(clipId: String, faceArray: String?)

        fun loadClipDetail(clipId: String, faceArray: String?)

        /**
         * Also takes the browsing context: the source, current and last clip, the clips of
         * interest and a session id.
         */
        fun loadRecommendClip(clipId: String, sourceClipId: String, interestedClips: List<String>, browseSession: String, currentClipId: String, lastClipId: String, faceArray: String?)

        fun loadClipByJoinCode(joinCode: String)

        fun loadReportModels()

        fun checkMakeQueue(faceArray: JSONArray, clipId: String)

        fun makeVideo(faceArray: JSONArray, priorType: Int, joinCode: String)

        /**
         * Returns the API result directly, whereas makeVideo returns nothing.
         */
        fun requestMakeVideo(faceArray: JSONArray, priorType: Int, joinCode: String): ApiResult<MakeModel>

        fun openVideoByTaskId(taskId: String)

        fun retryMake(taskId: String)

        fun cancelMake(taskId: String)
    }

    //---------------------------------------View2------------------------------------------------//
    interface View2 : MvpCallback, ShareContract.ShareActions {
        fun showVideo(video: Video)

        /** A null clip means the load failed. */
        fun showClip(clip: VideoClip?)

        fun onClipMissing()

        fun showRecommendClips(clips: List<VideoClip>)

        /** * 举报接口 */
        fun showReportModels(reports: ArrayList<ReportModel>)

        fun showQueueStatus(faceArray: JSONArray, info: MakeQueueInfo)

        /**
         * The flag tells whether this result answers a cancel request rather than a make request.
         */
        fun showMakeResult(model: MakeModel, isCancelRequest: Boolean)

        fun showRetryResult(model: MakeRetryModel)

        fun onTaskRemoved()

        /***显示一个空页面*/
        fun showEmpty()

        /** The join code the screen was opened with, empty when none. */
        val joinCode: String
    }
}

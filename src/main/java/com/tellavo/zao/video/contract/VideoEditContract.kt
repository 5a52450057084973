package com.tellavo.zao.video.contract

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


    /**
     * This is bound to a lifecycle through LifecycleMvpView and also receives share results
     * through ShareContract.ResultCallback.
     */
    interface Presenter : LifecycleMvpView, ShareContract.ResultCallback {

        fun load()

        /**
         * 设置标题
         */
        fun setTitle(title: String)

        /**
         * Every edit field is sent in one call. Because tags is mutable, the callee can change the
         * caller's list.
         */
        fun submit(
            title: String,
            desc: String,
            tags: MutableList<String>,
            cover: String,
            categoryId: String,
            lockTitle: String,
            lockDesc: String
        )

        fun delete(videoId: String)

        fun rename(id: String, title: String)

        fun cancel(id: String)

        fun changeCover(id: String, cover: String)

        fun select(id: String)
    }

    //---------------------------------------View2------------------------------------------------//
    interface View2 : MvpCallback, ShareContract.ShareActions {
        fun showVideo(video: Video)

        fun showClip(clip: VideoClip)

        fun showMake(model: MakeModel, isCancelRequest: Boolean)

        fun showRetry(model: MakeRetryModel)

        /** * 举报接口 */
        fun showReports(reports: ArrayList<ReportModel>)

        fun showClips(clips: List<VideoClip>)

        /**
         * Queue entries arrive as a raw JSONArray next to the parsed MakeQueueInfo.
         */
        fun showQueue(array: JSONArray, info: MakeQueueInfo)

        /***显示一个空页面*/
        fun showEmpty()

        fun hideLoading()

        /**当前的标题*/
        fun currentTitle(): String?

        /**完成页面*/
        fun finishPage()

    }
}

package com.tellavo.zao.video.contract

import com.tellavo.zao.models.db.Video
import com.tellavo.zao.mvp.MvpCallback

class ReplaceContract {

    interface ReplacePresenter : MvpCallback {
        /**
         * Both callbacks may get null, so handlers must check before use.
         */
        fun onReplaceVideo(newVideo: Video?)
        fun onReplaceId(videoId: String?)
        fun onBack()
    }
}

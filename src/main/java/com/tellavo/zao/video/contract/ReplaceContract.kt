package com.tellavo.zao.video.contract

import com.tellavo.zao.models.db.Video
import com.tellavo.zao.mvp.MvpCallback

class ReplaceContract {

    interface ReplacePresenter : MvpCallback {
        /** The video loaded again from the server. */
        fun onMediaUpdated(video: Video)

        fun showError(errorMsg: String)
    }
}

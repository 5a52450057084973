/*
 * Declares what the share dialog, the share-way list and a close listener must provide. The dialog
 * shows a share for a chosen way and exposes the host activity and any GIF or video being shared.
 */
package com.tellavo.zao.ui.share.contract

import android.app.Activity
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.models.share.ShareWayModel
import com.tellavo.zao.mvp.MvpCallback

interface ShareDialogContract {

    interface ShareDialogView : MvpCallback {

        /**
         * The URL and the image URL may be null.
         */
        fun showShareDialog(shareWayType: String, url: String?, shareImgUrl: String?)

        fun getShareGif() : Gif?

        fun getShareVideo() : Video?

        fun getHostActivity(): Activity?
    }

    interface ShareWaysView : MvpCallback {
        fun showShareWays(shareWays: List<ShareWayModel>)
    }

    interface DismissListener {
        fun onClose()
    }
}

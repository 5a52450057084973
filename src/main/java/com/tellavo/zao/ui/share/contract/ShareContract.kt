/*
 * Defines the callbacks for making a share request and for reporting its outcome as a type and a
 * message.
 */
package com.tellavo.zao.ui.share.contract

import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.MvpCallback

interface ShareContract {

    interface ResultCallback {

        fun onResult(type: String, msg: String)
    }

    interface ShareActions : MvpCallback {

        fun share(shareModel: ShareModel)
    }
}

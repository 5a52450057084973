/*
 * Declares the view callback that receives share features and the sender that dispatches named
 * events.
 */
package com.tellavo.zao.activity

import com.tellavo.zao.models.feature.ShareFeatureModel
import com.tellavo.zao.mvp.MvpCallback

interface ActivityContract {
    interface ShareFeatureView : MvpCallback {
        fun showShareFeatures(shareFeatureModel: ShareFeatureModel)
    }

    interface EventSender {
        fun sendEvent(event: String)
    }

}

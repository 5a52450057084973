/*
 * Defines how the shared-face screen and its presenter talk: the presenter loads and deletes
 * features and exposes the face page, and the view is given the resulting share-feature model.
 */
package com.tellavo.zao.ui.choosemedia.presenter

import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.models.feature.ShareFeatureModel
import com.tellavo.zao.mvp.MvpCallback

interface ShareFaceContract {

    interface ShareFaceView : MvpCallback {

        fun showShareFeatures(shareFeatureModel: ShareFeatureModel)
    }

    interface Presenter {
        fun getFacePage(): String?
        fun deleteFeature(featureModel: FeatureModel)
        fun loadShareFeatures(source: String)
    }
}

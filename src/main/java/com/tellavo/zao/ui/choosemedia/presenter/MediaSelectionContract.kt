/*
 * Groups the interfaces for feature-media selection: FeaturePresenter implements Listener and
 * reports to SelectionView and SelectionCallback.
 */
package com.tellavo.zao.ui.choosemedia.presenter

import com.tellavo.zao.mvp.MvpCallback

/**
 * Contract between MediaSelection view and presenter
 */
abstract class MediaSelectionContract {

    interface SelectionView : MvpCallback {
        fun showError(queryType: String)
    }

    interface SelectionCallback : MvpCallback {
        /**
         * Receives the non-empty text from a checkDelete response.
         */
        fun onFaceSelected(url: String)
    }

    interface Listener {
        fun loadFeatureMedia(featureId: String, source: String)
        fun loadByType(queryType: String)
    }
}

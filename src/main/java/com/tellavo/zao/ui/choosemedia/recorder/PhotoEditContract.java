/*
 * Declares the contract between a photo-processing presenter and its view: the presenter gets a
 * View2 through attachView, and processPhoto reports back through loading, result, no-face and
 * error callbacks.
 */
package com.tellavo.zao.ui.choosemedia.recorder;

import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.mvp.LifecycleMvpView;
import com.tellavo.zao.mvp.MvpCallback;

public interface PhotoEditContract {

    interface Presenter extends LifecycleMvpView {

        void attachView(View2 view2);

        void processPhoto(String photoPath);

    }

    interface View2 extends MvpCallback {

        void showLoading();

        void hideLoading();

        void showFeatureMedia(FeatureMedia featureMedia);

        void showError();

        void showNoFace();
    }
}

/*
 * Contract for the demo loader: after attachView, loadDemoVideo delivers a local file back through
 * showPhoto.
 */
package com.tellavo.zao.ui.choosemedia.recorder;

import com.tellavo.zao.mvp.MvpCallback;

import java.io.File;

public interface TakePhotoContract {

    interface Presenter {

        void attachView(View2 view2);

        void loadDemoVideo();
    }

    interface View2 extends MvpCallback {

        void showPhoto(File photoFile);
    }
}

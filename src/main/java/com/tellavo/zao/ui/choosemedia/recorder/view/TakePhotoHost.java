package com.tellavo.zao.ui.choosemedia.recorder.view;

import com.tellavo.zao.models.db.FeatureMedia;

/**
 * An activity that hosts a photo-taking fragment and returns the taken photo to its caller.
 */
public interface TakePhotoHost {

    void showFragment();

    void finishWithPath(String photoPath);

    void finishWithMedia(String filePath, FeatureMedia media);
}

package com.talvetra.mncertification;

import com.dorviria.xscan.bean.MNImage;

import java.util.List;

/** Sends the images again after a network error, counting the attempt. */
final class RetryUploadRunnable implements Runnable {
    private final CertificationActivity activity;
    private final List<MNImage> images;

    RetryUploadRunnable(CertificationActivity activity, List<MNImage> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void run() {
        activity.networkAttempts++;
        activity.uploadImages(images);
    }
}

package com.talvetra.mncertification;

import com.dorviria.xscan.bean.MNImage;

import java.util.List;

/** Sends the images again after a network error, counting the attempt. */
final class RetryRegisterRunnable implements Runnable {
    private final CertificationActivity activity;
    private final List<MNImage> images;

    RetryRegisterRunnable(CertificationActivity activity, List<MNImage> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void run() {
        activity.networkAttempts++;
        activity.registerFaces(images);
    }
}

/*
 * Runnable for the certification screen that first raises the activity's download attempt count
 * and then starts camera preparation again, in that order.
 */
package com.talvetra.mncertification;

/** Preloads the detector's resources again, counting the attempt. */
final class RetryDetectorRunnable implements Runnable {
    private final CertificationActivity activity;

    RetryDetectorRunnable(CertificationActivity.PrepareCallback callback, CertificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadAttempts++;
        activity.startCameraPreparation();
    }
}

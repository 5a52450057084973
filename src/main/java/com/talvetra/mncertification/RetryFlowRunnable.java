package com.talvetra.mncertification;

/** Starts the detection flow again after a failed attempt. */
final class RetryFlowRunnable implements Runnable {
    private final CertificationActivity activity;

    RetryFlowRunnable(CertificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.overlayView.reset();
        activity.detector.resume();
    }
}

package com.talvetra.mncertification;

/** Starts the loading animation while the images upload. */
final class ShowLoadingRunnable implements Runnable {
    private final CertificationActivity activity;

    ShowLoadingRunnable(CertificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingView.startAnimation();
    }
}

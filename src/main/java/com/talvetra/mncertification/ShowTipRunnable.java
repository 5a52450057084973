/*
 * Runnable that puts one message into the activity's tips view when it runs. The text is fixed
 * when the runnable is built.
 */
package com.talvetra.mncertification;

/** Shows a tip under the scan circle. */
final class ShowTipRunnable implements Runnable {
    private final CertificationActivity activity;
    private final String message;

    ShowTipRunnable(CertificationActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.tipsView.setText(message);
    }
}

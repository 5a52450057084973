package com.talvetra.mncertification;

import android.view.View;

/** The title bar's back button acts as the back key: it asks whether to leave. */
final class BackClickListener implements View.OnClickListener {
    private final CertificationActivity activity;

    BackClickListener(CertificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}

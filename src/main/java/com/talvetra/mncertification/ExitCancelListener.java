package com.talvetra.mncertification;

import android.content.DialogInterface;

/** Leaving is declined: the dialog closes and the flow goes on. */
final class ExitCancelListener implements DialogInterface.OnClickListener {
    ExitCancelListener(CertificationActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

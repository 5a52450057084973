/*
 * Dismisses the dialog, then ends the certification activity at once through finishWithCodeNow
 * with the user-cancelled result code.
 */
package com.talvetra.mncertification;

import android.content.DialogInterface;

import com.talvetra.mncertification.constance.MNFCResultCode;

/** Leaving is confirmed: the flow ends as cancelled by the user. */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final CertificationActivity activity;

    ExitConfirmListener(CertificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishWithCodeNow(MNFCResultCode.ERROR_USER_CANCELED);
    }
}

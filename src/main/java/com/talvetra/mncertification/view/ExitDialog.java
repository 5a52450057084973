/*
 * Confirmation dialog for leaving the certification. The constructor sets the message and turns
 * off cancel-on-back and cancel-on-outside-touch, so only the positive and negative buttons, set
 * through the two listener setters, can close it.
 */
package com.talvetra.mncertification.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tellavo.zao.R;

/** Asks whether to leave the certification: confirm leaves, cancel goes on. */
public class ExitDialog extends AlertDialog {

    public ExitDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.certification_exit_message));
        setCancelable(false);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.certification_exit_confirm), listener);
    }

    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.certification_exit_cancel), listener);
    }
}

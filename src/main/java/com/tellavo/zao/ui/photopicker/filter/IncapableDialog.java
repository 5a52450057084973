/*
 * Shows a cause's title and message in an alert dialog with one OK button. newInstance stores both
 * strings in the fragment arguments, and onCreateDialog reads them back from there, so they are
 * still present when the fragment is recreated.
 */
package com.tellavo.zao.ui.photopicker.filter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.tellavo.zao.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class IncapableDialog extends DialogFragment {

    public static IncapableDialog newInstance(String title, String message) {
        IncapableDialog dialog = new IncapableDialog();

        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateDialog.
        args.putString("extra_title", title);
        args.putString("extra_message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle mArguments = getArguments();
        // Missing arguments leave the title and message null, and the emptiness checks below then
        // skip them.
        String title = mArguments == null ? null : mArguments.getString("extra_title");
        String message = mArguments == null ? null : mArguments.getString("extra_message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title is left out rather than shown as a blank header, and the message
        // is handled the same way.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                // Reports the click to VdsAgent before dismissing the dialog.
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}

/*
 * Follow-up dialog for confirm-mode requests. The caller's cancel flag controls whether back-press
 * and outside touches can dismiss it. Any dismissal is reported to the action listener as a
 * cancel.
 */
package com.tellavo.zao.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.util.DebouncedClickListener;

public class RejectTipDialogFragment extends RequestPermissionDialogFragment {

    /**
     * Holds the flag until the dialog exists; the default is cancelable.
     */
    private boolean cancelableSetting = true;

    @Override
    public RequestPermissionDialogFragment withCancelable(boolean cancelable) {
        // Applies cancelability straight to an existing dialog. Before the dialog is created the
        // value is kept, and initView applies it.
        cancelableSetting = cancelable;
        return applyCancelable(cancelable);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The dialog exists by now, and DialogFragment has already set its own cancelable flag.
        applyCancelable(cancelableSetting);
        // The cancel button only dismisses the dialog; the cancel notification then comes from
        // onDismiss.
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                RejectTipDialogFragment.this.dismissDialog();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog is created cancelable, and initView later replaces this with
        // cancelableSetting.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public RejectTipDialogFragment applyCancelable(boolean cancelable) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }

    /**
     * Any dismissal reaches onCancel, whether from the cancel button, back-press, an outside touch
     * or the fragment's own dismissDialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        RequestPermissionDialogFragment.DialogActionListener actionListener = getActionListener();
        if (actionListener != null) {
            actionListener.onCancel();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_reject_tip;
    }
}

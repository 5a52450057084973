/*
 * Shows compression progress as a percentage in a centered, untitled dialog that ignores outside
 * taps, and forwards a cancel to the parent fragment or, failing that, the activity when it
 * implements CancelListener.
 */
package com.tellavo.zao.util.upload.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.dialog.BaseDialogFragment;

public class CompressProgressDialog extends BaseDialogFragment {

    private TextView percentView;

    /**
     * Does nothing until initView has found the text view; e.g. 42 is shown as 42%.
     */
    public void setProgress(final int progress) {
        if (percentView != null) {
            percentView.setText(progress + "%");
        }
    }

    @Override
    protected void initView(View rootView) {
        percentView = rootView.findViewById(R.id.tv_percent);
        final Bundle bundle = getArguments();
        // The starting value comes from the "progress" argument, 0 when there are no arguments or
        // the key is absent.
        setProgress(bundle != null ? bundle.getInt("progress") : 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                // The parent fragment takes priority; the activity is notified only when the
                // parent fragment is not a CancelListener.
                final Fragment fragment = getParentFragment();
                if (fragment instanceof CancelListener) {
                    ((CancelListener) fragment).onCompressCancel();
                } else {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof CancelListener) {
                        ((CancelListener) activity).onCompressCancel();
                    }
                }
            }
        });
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_common_progress;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    public void initData() {
    }

    /**
     * Implemented by a parent fragment or activity to be told when the dialog is cancelled.
     */
    public interface CancelListener {

        void onCompressCancel();
    }
}

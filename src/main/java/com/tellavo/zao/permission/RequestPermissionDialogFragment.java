/*
 * Shows a centred permission prompt with a title, an explanation, an optional tip, a confirm
 * button and an optional cancel button. Callers configure it through the chained with... methods.
 * Each one updates the view if it already exists and stores the value in the arguments Bundle,
 * which initView reads back whenever the view is built. Clicks are debounced and forwarded to a
 * DialogActionListener taken from the parent fragment or the hosting activity. The Dialog is
 * created non-cancelable; the cancelable flag here only controls whether the cancel button is
 * shown.
 */
package com.tellavo.zao.permission;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.dialog.BaseDialogFragment;
import com.tellavo.zao.util.DebouncedClickListener;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class RequestPermissionDialogFragment extends BaseDialogFragment {

    /**
     * Bundle keys for the builder values. The with... methods write them and initView reads them,
     * so the values are still there when the fragment is recreated.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_EXPLANATION = "explanation";
    private static final String KEY_TIP = "tip";
    private static final String KEY_CONFIRM_TEXT = "confirm text";
    private static final String KEY_CANCEL_TEXT = "cancel text";
    private static final String KEY_SHOW_TIP = "show_tip";
    private static final String KEY_CANCELABLE = "cancelable";

    protected TextView titleView;
    protected TextView explanationView;
    protected TextView tipView;
    protected TextView confirmButton;
    protected TextView cancelButton;

    /**
     * Mirrors KEY_CANCELABLE and defaults to false, so the cancel button stays hidden unless a
     * caller enables it.
     */
    private boolean cancelable = false;

    public RequestPermissionDialogFragment() {
    }

    @Override
    protected void initView(View view) {
        titleView = view.findViewById(R.id.tv_title);
        explanationView = view.findViewById(R.id.tv_explanation);
        tipView = view.findViewById(R.id.tv_setting_tip);
        confirmButton = view.findViewById(R.id.tv_open);
        cancelButton = view.findViewById(R.id.tv_cancel);

        // Without arguments every text stays null, and both the tip and the cancel button are
        // hidden.
        String title = null, explanation = null, tip = null;
        String confirmText = null, cancelText = null;
        boolean showTip = false;
        Bundle arguments  = getArguments();
        if (arguments != null) {
            title = arguments.getString(KEY_TITLE);
            explanation = arguments.getString(KEY_EXPLANATION);
            tip = arguments.getString(KEY_TIP);
            confirmText = arguments.getString(KEY_CONFIRM_TEXT);
            cancelText = arguments.getString(KEY_CANCEL_TEXT);
            showTip = arguments.getBoolean(KEY_SHOW_TIP, false);
            cancelable = arguments.getBoolean(KEY_CANCELABLE, false);
        }
        setArguments(arguments);

        titleView.setText(title);
        explanationView.setText(explanation);
        tipView.setText(tip);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        // Each setVisibility here and in the with... methods is followed by
        // VdsAgent.onSetViewVisibility with the same view and value.
        int tipVisibility = showTip ? View.VISIBLE : View.GONE;
        tipView.setVisibility(tipVisibility);
        VdsAgent.onSetViewVisibility(tipView, tipVisibility);
        // Confirm does not dismiss the dialog; the listener decides what happens next. With no
        // listener, the click does nothing.
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                DialogActionListener listener = getActionListener();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        int cancelVisibility = cancelable ? View.VISIBLE : View.GONE;
        cancelButton.setVisibility(cancelVisibility);
        VdsAgent.onSetViewVisibility(cancelButton, cancelVisibility);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Cancel calls dismiss() first and only then notifies the listener.
                dismiss();
                DialogActionListener listener = getActionListener();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches do not close this Dialog, whatever withCancelable was
        // given.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Redirects to withCancelable, so this call changes the cancel button and the stored argument
     * rather than the Dialog's own cancelable state.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        withCancelable(cancelable);
    }

    /**
     * Like every with... method, this updates the view only once initView has run. It skips the
     * arguments while isStateSaved() is true, because Fragment.setArguments throws once state is
     * saved; a value set at that point is shown but not kept in the arguments.
     */
    public RequestPermissionDialogFragment withCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (cancelButton != null) {
            int visibility = cancelable ? View.VISIBLE : View.GONE;
            cancelButton.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(cancelButton, visibility);
        }
        if (!isStateSaved()) {
            putBooleanArgument(KEY_CANCELABLE, cancelable);
        }
        return this;
    }
    public RequestPermissionDialogFragment withTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (!isStateSaved()) {
            putStringArgument(KEY_TITLE, title);
        }
        return this;
    }

    public RequestPermissionDialogFragment withExplanation(String explanation) {
        if (explanationView != null) {
            explanationView.setText(explanation);
        }
        if (!isStateSaved()) {
            putStringArgument(KEY_EXPLANATION, explanation);
        }
        return this;
    }

    public RequestPermissionDialogFragment withTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
        }
        if (!isStateSaved()) {
            putStringArgument(KEY_TIP, tip);
        }
        return this;
    }

    public RequestPermissionDialogFragment withConfirmText(String confirmText) {
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
        if (!isStateSaved()) {
            putStringArgument(KEY_CONFIRM_TEXT, confirmText);
        }
        return this;
    }

    public RequestPermissionDialogFragment withCancelText(String cancelText) {
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
        if (!isStateSaved()) {
            putStringArgument(KEY_CANCEL_TEXT, cancelText);
        }
        return this;
    }

    public RequestPermissionDialogFragment withShowTip(boolean showTip) {
        if (tipView != null) {
            int visibility = showTip ? View.VISIBLE : View.GONE;
            tipView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(tipView, visibility);
        }
        if (!isStateSaved()) {
            putBooleanArgument(KEY_SHOW_TIP, showTip);
        }
        return this;
    }

    /**
     * Reuses the current arguments Bundle or creates one, then sets it again, so a fragment that
     * had no arguments gets a Bundle.
     */
    private void putStringArgument(String key, String value) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(key, value);
        setArguments(arguments);
    }

    private void putBooleanArgument(String key, boolean value) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putBoolean(key, value);
        setArguments(arguments);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_request_permission;
    }

    /**
     * The parent fragment if it listens, otherwise the hosting activity when there is no parent fragment.
     */
    RequestPermissionDialogFragment.DialogActionListener getActionListener() {
        DialogActionListener listener = null;
        // A parent fragment that does not implement the listener yields null, even if the activity
        // does.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DialogActionListener) {
            listener = (DialogActionListener) parentFragment;
        } else if (parentFragment == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DialogActionListener) {
                listener = (DialogActionListener) activity;
            }
        }
        return listener;
    }

    /**
     * Implemented by the parent fragment or the hosting activity to receive confirm and cancel
     * clicks.
     */
    interface DialogActionListener {
        void onConfirm();

        void onCancel();
    }

}

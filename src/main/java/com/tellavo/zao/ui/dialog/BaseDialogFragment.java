/*
 * Base for dialogs built from one layout: onCreateView inflates getLayoutId, then runs initView
 * and onBindView in that order, and onStart gives the window a clear background, getGravity
 * placement, getDialogWidth width and a height that wraps the content.
 */
package com.tellavo.zao.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the centred dialogs: the content comes from getLayoutId, initView wires it, and the
 * window sits at getGravity with the content's own size on a clear background.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    protected void initView(View view) {
    }

    protected void onBindView(View view) {
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature must be requested before the dialog's content view is set, which
            // happens after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        onBindView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is styled here because it exists by now; getDialog is null when the fragment
        // runs embedded, and then nothing is styled.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(getGravity());
            window.setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismissDialog() {
        // Unlike dismiss, this does not throw when called after the host has saved its state.
        dismissAllowingStateLoss();
    }
}

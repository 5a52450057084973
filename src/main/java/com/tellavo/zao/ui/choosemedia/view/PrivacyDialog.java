/*
 * A bottom-sheet dialog that loads a privacy-policy URL into a WebView, with a progress bar and a
 * confirm button that closes it. newInstance puts the URL into the fragment arguments and sets the
 * dismiss listener. onDialogReady then loads the URL, or dismisses at once when the URL is
 * missing. Each dismissal notifies the DismissListener if one is set.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.base.widget.ProgressView;
import com.tellavo.zao.util.DebouncedClickListener;
import com.mm.util.StringUtils2;

/**
 * 展示传入的隐私协议 URL
 */

public class PrivacyDialog extends RoundBottomSheetDialogFrag {
    private TextView confirmView;
    private ProgressView progressView;
    private WebView webView;
    /**
     * Set only through the setter and not kept in the arguments, so a fragment recreated by the
     * system has no listener.
     */
    private DismissListener dismissListener;

    public static PrivacyDialog newInstance(String url, DismissListener dismissListener) {
        PrivacyDialog privacyDialog = new PrivacyDialog();
        Bundle args = new Bundle();
        // The URL goes into the arguments so that onDialogReady can read it later.
        args.putString("key_privacy_url", url);
        privacyDialog.setArguments(args);
        privacyDialog.setDismissListener(dismissListener);
        return privacyDialog;
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_privacy;
    }

    @Override
    protected void initViews() {
        confirmView = (TextView) findView(R.id.confirmTv);
        progressView = (ProgressView) findView(R.id.progressView);
        webView = (WebView) findView(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressView.setProgress(newProgress);
                // Progress runs from 0 to 100; at 100 the bar is hidden until the next
                // onPageStarted shows it again.
                if (newProgress >= 100) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();
        confirmView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        Bundle args = getArguments();
        // Missing arguments or an empty URL close the dialog instead of loading a page.
        if (args == null || StringUtils2.isEmpty(args.getString("key_privacy_url"))) {
            dismissDialog();
            return;
        }
        webView.loadUrl(args.getString("key_privacy_url"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the base class handles the dismissal.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismissed();
    }

}

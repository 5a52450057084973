/*
 * Shows a guide web page inside a bottom sheet, with the URL and title read from the fragment
 * arguments under key_choose_photo_guide and key_choose_photo_guide_title. initViews binds the
 * views and hooks a callback that snaps the sheet back to expanded whenever a drag starts.
 * onDialogReady configures the WebView and loads the page, or dismisses when there are no
 * arguments, and the complete button closes the sheet.
 */
package com.tellavo.zao.video.view;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.util.AppInfoHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 选图引导弹层，用WebView展示引导页面
 */
public class ChoosePhotoGuideDialog extends RoundBottomSheetDialogFrag {
    
    private TextView titleView;
    private WebView webView;
    private TextView completeView;

    @Override
    protected void initViews() {
        titleView = (TextView) findView(R.id.titleTv);
        webView = (WebView) findView(R.id.webView);
        completeView = (TextView) findView(R.id.completeTv);

        // The callback is attached only when the base class provides a behavior; without one the
        // sheet drags normally.
        if (behavior != null) {
            behavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        // Without arguments there is no URL or title, so the dialog closes instead of showing an
        // empty page.
        if (getArguments() == null) {
            dismiss();
        } else {
            WebSettings webSettings = webView.getSettings();
            //设置自定义的UA
            webSettings.setUserAgentString(AppInfoHelper.INSTANCE.getUserAgent());
            webSettings.setBuiltInZoomControls(false);
            // With the wide viewport on, the page's own viewport meta tag decides its layout
            // width.
            webSettings.setUseWideViewPort(true);
            String url = getArguments().getString("key_choose_photo_guide");
            webView.loadUrl(url);
            // Reports the same URL to VdsAgent right after the WebView starts loading it.
            VdsAgent.loadUrl((View) webView, url);
            String title = getArguments().getString("key_choose_photo_guide_title");
            titleView.setText(title);
        }
    }
    
    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();
        
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }
    
    //拖动时保持展开状态
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Each move into STATE_DRAGGING is answered at once by setting STATE_EXPANDED, so a
            // drag cannot pull the sheet down to collapse or close it.
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            
        }
    };

    @Override
    public int getLayoutResId2() {
        return R.layout.choose_photo_guide_dialog;
    }
}

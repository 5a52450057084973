/*
 * Shows a non-cancelable bottom sheet where the user must accept each agreement tab before it
 * closes. onDialogReady parses the tab list from the "110_tabs" JSON in KvStorage, builds one tab
 * per entry and loads each tab's URL into the WebView. The agree button marks the selected tab as
 * accepted and jumps to the first tab not yet accepted. Once every tab is accepted, it dismisses
 * the sheet and sends setEula with the stored version. The disagree button instead opens a confirm
 * dialog whose positive action leads to an account-cancel web page. Both button handlers and the
 * tab setup use the views looked up in initViews.
 */
package com.tellavo.zao.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.models.account.ProtocolTabModel;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.base.widget.ProgressView;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.CollectionUtils;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.toast.Toaster;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.util.StringUtils2;
import com.mm.util.thread.MainThreadExecutor;

import java.lang.reflect.Type;
import java.util.List;

public class ProtocolDialog extends RoundBottomSheetDialogFrag {
    /**
     * Parsed in onDialogReady; list index equals tab position, which both the tab listener and the
     * agree handler rely on, and it stays null if the sheet closes early there.
     */
    private List<ProtocolTabModel> tabModels;
    /** 协议版本 */
    private int version;

    private TabLayout tabLayout;
    private TextView agreeView;
    private TextView disagreeView;
    private WebView webView;
    private ProgressView progressView;


    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_protocol;
    }

    @Override
    protected void initViews() {
        agreeView = findView(R.id.tvAgree);
        disagreeView = findView(R.id.tvDisagree);
        progressView = findView(R.id.progressView);
        tabLayout = findView(R.id.tabLayout);
        webView = findView(R.id.webView);

        // Progress is shown when a page starts loading and hidden once the reported progress
        // reaches 100, so it reappears for every tab switch.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressView.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
            }
        });


        // behavior comes from the base sheet and may be null; the callback is attached only when
        // it exists.
        if (behavior != null) {
            behavior.addBottomSheetCallback(bottomSheetCallback);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Together with the drag callback, this leaves the agree or disagree buttons as the only
        // way out of the sheet.
        setCancelable(false);
    }

    /**
     * Snaps the sheet back to expanded as soon as a drag starts, so it cannot be pulled down and
     * hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            //拖动时保持展开
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Assumes the TabLayout's first child is the strip holding one view per tab; if it is not a
     * ViewGroup, only the TabLayout itself changes.
     */
    public static void setTabsClickable(TabLayout tabLayout, boolean clickable) {
        tabLayout.setClickable(clickable);
        View strip = tabLayout.getChildAt(0);
        if (strip instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) strip;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setClickable(clickable);
            }
        }
    }

    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();

        agreeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The selected position doubles as the index into tabModels, because tabs were
                // added in list order.
                ProtocolTabModel selectedTabModel = tabModels.get(tabLayout.getSelectedTabPosition());

                // Pressing agree on a tab that is already accepted clears its flag and stops
                // there, without moving tabs or closing.
                if (selectedTabModel.isAgree()) {
                    selectedTabModel.setAgree(false);
                    return;
                }

                selectedTabModel.setAgree(true);

                //先寻找是否有未查看的 tab 页
                ProtocolTabModel unAgreeModel = null;
                int targetIndex = -1;
                // The scan starts at index 0, so it finds the first unaccepted tab anywhere, not
                // the next one after the current tab. With three fresh tabs and tab 0 selected,
                // tab 0 becomes accepted and index 1 is chosen.
                for (int i = 0; i < tabModels.size(); i++) {
                    if (!tabModels.get(i).isAgree()) {
                        targetIndex = i;
                        unAgreeModel = tabModels.get(i);
                        break;
                    }
                }
                if (unAgreeModel != null && targetIndex >= 0) {
                    //存在未查看的 tab 页
                    agreeView.setClickable(false);
                    disagreeView.setClickable(false);
                    setTabsClickable(tabLayout, false);
                    final int finalIndex = targetIndex;
                    final ProtocolTabModel finalModel = unAgreeModel;
                    MainThreadExecutor.postDelayed("ProtocolDialog_TaskTag", new Runnable() {
                        @Override
                        public void run() {
                            agreeView.setClickable(true);
                            disagreeView.setClickable(true);
                            setTabsClickable(tabLayout, true);
                            // The tab is re-checked inside the delayed task because it runs 300 ms
                            // later.
                            if (tabLayout.getTabAt(finalIndex) != null) {
                                tabLayout.getTabAt(finalIndex).select();
                                webView.loadUrl(finalModel.getUrl());
                            }
                        }
                    }, 300L);
                } else {
                    //所有 tab 页均已查看 选择了同意
                    agreeView.setClickable(false);
                    disagreeView.setClickable(false);
                    setTabsClickable(tabLayout, false);
                    // Dismissal waits the same 300 ms with all controls disabled, while the
                    // setEula request below is sent right away.
                    MainThreadExecutor.postDelayed("ProtocolDialog_TaskTag", new Runnable() {
                        @Override
                        public void run() {
                            agreeView.setClickable(true);
                            disagreeView.setClickable(true);
                            setTabsClickable(tabLayout, true);
                            dismissDialog();
                        }
                    }, 300L);

                    // Reports the accepted agreement version; the success handler only writes a
                    // log line.
                    ApiClient.subscribe(ApiClient.createService(AccountApi.class).setEula(version)
                            , new BaseSubscriber<ApiResult>(null) {
                                @Override
                                protected void onSuccess(ApiResult result) {
                                    MDLog.i("ZAO", "setEula success");
                                }
                            });
                }
            }
        });

        disagreeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // All dialog texts and the cancel-account URL come from KvStorage; the two button
                // labels fall back to built-in Chinese strings.
                String title = KvStorage.getAppString("110_title", "");
                String message = KvStorage.getAppString("110_unregister_content", "");
                String leftTitle = KvStorage.getAppString("110_unregister_title", "注销账号");
                String rightTitle = KvStorage.getAppString("110_action", "再想想");
                final String canDoUrl = KvStorage.getAppString("110_unregister_url", "");

                new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setCancelable(false)
                        .setMessage(message)
                        .setNegativeButton(rightTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(leftTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getContext() is checked again because the click can arrive after
                                // the fragment has lost its context; in that case only a toast is
                                // shown.
                                if (getContext() != null) {
                                    WebActivity.Companion.startWithUrl(getContext(), canDoUrl, title);
                                } else {
                                    Toaster.show("发生错误，请稍后再试");
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        // Defaults to 0 when no version is stored; this value is what setEula later sends.
        version = KvStorage.getAppInt("110_version",0);
        String json = KvStorage.getAppString("110_tabs","");
        // With no stored tab JSON there is nothing to show, so the sheet closes at once with an
        // error toast.
        if (StringUtils2.isEmpty(json)) {
            Toaster.show("获取用户协议失败，请稍后再试");
            dismissDialog();
            return;
        }

        Type ArrayListType = new TypeToken<List<ProtocolTabModel>>() {}.getType();
        tabModels = new Gson().fromJson(json, (Type) ArrayListType);
        // A JSON value that parses to null or to an empty list also closes the sheet, but without
        // a toast.
        if (CollectionUtils.isEmpty(tabModels)) {
            dismissDialog();
            return;
        }

        for (ProtocolTabModel model : tabModels) {
            tabLayout.addTab(tabLayout.newTab().setText(model.getTitle()));
        }


        // The listener is added after the tabs, so adding them does not trigger loads.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ProtocolTabModel selectedTabModel = tabModels.get(tabLayout.getSelectedTabPosition());
                webView.loadUrl(selectedTabModel.getUrl());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // TabLayout already selects the first tab it adds, so select() here does not fire
        // onTabSelected; that is why the first URL is loaded explicitly.
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
            webView.loadUrl(tabModels.get(0).getUrl());
        }

    }
}

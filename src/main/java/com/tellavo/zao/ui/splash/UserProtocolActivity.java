/*
 * Walks the user through the agreement documents delivered in the login config before login can
 * start. initPresenter fetches the config, and its tabs fill the TabLayout. Each tab selection
 * loads that tab's URL into the WebView and sets the text shown by the disagree button. The agree
 * button records consent on the current tab's model. After a short lock it moves to the first tab
 * still unagreed, or, once every tab is agreed, marks the app initialized and opens
 * ZaoLoginActivity with the config. An empty tab list skips straight to login, and a failed or
 * empty response closes the screen.
 */
package com.tellavo.zao.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.models.account.LoginConfigRes;
import com.tellavo.zao.models.account.ProtocolTabModel;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.base.widget.ProgressView;
import com.tellavo.zao.ui.main.ProtocolDialog;
import com.tellavo.zao.util.CollectionUtils;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.toast.Toaster;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.thread.MainThreadExecutor;

import java.util.List;

/**
 * Consent state lives in the ProtocolTabModel objects of protocolTabs, not in the views; the views
 * only mirror whichever tab is selected.
 */
public class UserProtocolActivity extends BaseToolbarActivity {

    private TabLayout tabLayout;

    /**
     * Tab models from the login config, in tab order, so indexes match TabLayout positions; each
     * model carries its own agreed flag. Stays null until the config request succeeds.
     */
    private List<ProtocolTabModel> protocolTabs;

    private WebView webView;

    private ImageView backImage;

    private TextView agreeText;

    private TextView disagreeText;

    /**
     * Message for the disagree toast, rebuilt from the selected tab's title on each selection;
     * null until the first tab is shown.
     */
    private String disagreeToastText = null;

    /**
     * Kept so it can be handed to ZaoLoginActivity, either when the tab list is empty or once all
     * tabs are agreed.
     */
    private LoginConfigRes loginConfig;

    private ProgressView progressView;

    /**
     * With a null context it only shows a waiting toast and starts nothing.
     */
    public static void start(Context context) {
        if(context == null){
            Toaster.show("获取用户协议中，请稍候");
            return;
        }
        Intent intent = new Intent(context, UserProtocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar();
        tabLayout = findView(R.id.tabLayout);
        agreeText = findViewById(R.id.tvAgree);
        disagreeText = findViewById(R.id.tvDisagree);
        progressView = findView(R.id.progressView);
        backImage = findViewById(R.id.backImg);
        webView = findViewById(R.id.webView);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each VdsAgent call mirrors the adjacent WebView or view change to that
                // instrumentation library.
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                // 更新ProgressBar进度
                progressView.setProgress(newProgress);
                // Hidden once loading reaches 100; onPageStarted shows it again for the next page.
                if (newProgress >= 100) {
                    progressView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(progressView, View.GONE);
                }
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        webView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(webView, chromeClient);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress view is shown again as soon as each page starts loading.
                progressView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(progressView, View.VISIBLE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initData() {
        super.initData();
        disagreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The toast uses a custom layout whose message view gets the current disagree
                // text; the screen stays open and no consent flag changes.
                View view = LayoutInflater.from(AppDirs.getApplication()).inflate(R.layout.view_toast, null, false);
                TextView disagreeText = view.findViewById(android.R.id.message);
                disagreeText.setText(disagreeToastText);
                Toast toast = Toast.makeText(UserProtocolActivity.this, disagreeToastText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, -1, 0);
                toast.setView(view);
                toast.show();
                VdsAgent.showToast(toast);
            }
        });
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Agree acts as a toggle on the selected tab: an unagreed tab becomes agreed and
                // the flow advances, while an already agreed tab is set back to unagreed and
                // nothing else happens.
                ProtocolTabModel model = protocolTabs.get(tabLayout.getSelectedTabPosition());
                if (!model.isAgree()) {
                    model.setAgree(true);
                    ProtocolTabModel pendingTab = null;
                    int index = -1;
                    // Scans from index 0, so the next target is the earliest unagreed tab, not the
                    // one after the current tab. Example: tabs A, B, C with C selected and A still
                    // unagreed; agreeing C yields index 0 and the flow returns to A.
                    for (int i=0; i<protocolTabs.size();i++) {
                        ProtocolTabModel tab = protocolTabs.get(i);
                        if (!tab.isAgree()) {
                            pendingTab = protocolTabs.get(i);
                            index = i;
                            break;
                        }
                    }

                    if (pendingTab != null && index >= 0) {
                        // All controls stay locked until the delayed task runs, so another tap
                        // cannot agree or switch tabs while the switch is pending.
                        agreeText.setClickable(false);
                        disagreeText.setClickable(false);
                        ProtocolDialog.setTabsClickable(tabLayout, false);
                        int finalIndex = index;
                        // switch to the next tab that has not been agreed yet
                        MainThreadExecutor.postDelayed("UserProtocolActivity_TaskTag", new Runnable() {
                            @Override
                            public void run() {
                                agreeText.setClickable(true);
                                disagreeText.setClickable(true);
                                ProtocolDialog.setTabsClickable(tabLayout, true);
                                if (tabLayout.getTabAt(finalIndex) != null) {
                                    // Selecting the tab fires onTabSelected, which loads its URL
                                    // and refreshes the disagree text.
                                    tabLayout.getTabAt(finalIndex).select();
                                }
                            }
                        },100);
                    }else {
                        // Every tab is agreed here; the same 100 ms lock applies before leaving.
                        agreeText.setClickable(false);
                        disagreeText.setClickable(false);
                        ProtocolDialog.setTabsClickable(tabLayout, false);
                        MainThreadExecutor.postDelayed("UserProtocolActivity_TaskTag",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        agreeText.setClickable(true);
                                        disagreeText.setClickable(true);
                                        ProtocolDialog.setTabsClickable(tabLayout, true);
                                        // Marks the app initialized before login opens; this
                                        // screen is then finished so back does not return to it.
                                        ZaoApp.initialized();
                                        ZaoLoginActivity.start(UserProtocolActivity.this.context, loginConfig);
                                        finish();
                                    }
                                }, 100);
                    }
                }else {
                    model.setAgree(false);
                }
            }
        });
        backImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Fetches the login config; the tab list it returns decides whether this screen shows
        // anything at all.
        ApiClient.subscribe(ApiClient.createService(AccountApi.class).getLoginConfig(), new BaseSubscriber<ApiResult<LoginConfigRes>>(this, true) {
                    @Override
                    protected void onSuccess(ApiResult<LoginConfigRes> data) {
                        if (data != null && data.getData() != null) {
                            loginConfig = data.getData();
                            protocolTabs = loginConfig.getTabs();
                            // No agreements to show, so go straight to login with the config.
                            if (CollectionUtils.isEmpty(protocolTabs)) {
                                ZaoLoginActivity.start(UserProtocolActivity.this.context, loginConfig);
                                finish();
                                return;
                            }
                            // One tab per model, added in list order so tab positions index
                            // protocolTabs.
                            for (ProtocolTabModel model : protocolTabs) {
                                tabLayout.addTab(tabLayout.newTab().setText(model.getTitle()));
                            }
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    // Looks the model up by the selected position rather than by
                                    // the tab object, which works because tabs and models share
                                    // order.
                                    ProtocolTabModel model = protocolTabs.get(tabLayout.getSelectedTabPosition());
                                    String url = model.getUrl();
                                    webView.loadUrl(url);
                                    VdsAgent.loadUrl(webView, url);
                                    disagreeToastText = getString(R.string.disagree_toast, model.getTitle());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });

                            // The listener was attached after the tabs were added, so it never saw
                            // the first tab becoming selected; the first page and disagree text
                            // are therefore set here directly.
                            if(tabLayout.getTabAt(0) != null) {
                                tabLayout.getTabAt(0).select();

                                String url = protocolTabs.get(0).getUrl();
                                webView.loadUrl(url);
                                VdsAgent.loadUrl(webView, url);
                                if (!protocolTabs.isEmpty()) {
                                    disagreeToastText = getString(R.string.disagree_toast, protocolTabs.get(0).getTitle());
                                }
                            }
                        }else{
                            // A response without data is treated like a failure: controls are
                            // disabled and the screen closes.
                            openUrl("获取数据失败，请稍后再试");
                            tabLayout.setClickable(false);
                            agreeText.setClickable(false);
                            disagreeText.setClickable(false);
                            finish();
                        }
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialog) {
                        // On request failure the screen is closed the same way as for an empty
                        // response.
                        openUrl("获取数据失败，请稍后再试");
                        tabLayout.setClickable(false);
                        agreeText.setClickable(false);
                        disagreeText.setClickable(false);
                        finish();
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        // The layout must provide every view id looked up in initListeners.
        return R.layout.activity_uesr_protocol;
    }
}

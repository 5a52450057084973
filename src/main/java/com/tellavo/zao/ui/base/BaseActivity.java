/*
 * Base for the app's activities. onCreate runs a fixed setup order: it sets the layout when one is
 * given, registers components, then calls the listener, data and presenter hooks. It also watches
 * app config updates so a stored flag can bring up the protocol dialog, a check that is repeated
 * on every resume. A loading indicator uses the layout's overlay when one exists and a lazily
 * created dialog when not; calls from any thread are moved to the main thread, and a lock token
 * keeps the indicator from being dismissed. The class also holds a CompositeDisposable, offered
 * through the Presenter methods, which is cleared in onDestroy along with the connectivity
 * receiver and the loading indicator.
 */
package com.tellavo.zao.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.broadcast.ComponentBroadcastDelegate;
import com.tellavo.zao.broadcast.ConnectionStateReceiver;
import com.tellavo.zao.mvp.BaseView;
import com.tellavo.zao.mvp.Presenter;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.widget.LoadingView;
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog;
import com.tellavo.zao.ui.main.AppConfigManager;
import com.tellavo.zao.ui.main.ProtocolDialog;
import com.tellavo.zao.util.toast.Toaster;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mm.util.StringUtils;
import com.mm.util.thread.MainThreadExecutor;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.Pair;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, Presenter {

    /**
     * Set to this in onCreate and used to build the share dialog and the loading dialog, so it is
     * null before onCreate.
     */
    protected Context context;
    protected LoadingDialog loadingDialog;
    /**
     * Registered in initComponents and unregistered in onDestroy, so a subclass overriding
     * initComponents must call super, or onDestroy will unregister a receiver that was never
     * registered.
     */
    private ConnectionStateReceiver networkReceiver;
    private TextView loadingText;

    private ComponentBroadcastDelegate broadcastDelegate = new ComponentBroadcastDelegate();
    /**
     * 可手动调用 {@link BaseActivity#addDisposable} 添加
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingView loadingView;
    private View loadingLayout;
    /**
     * Volatile because lockLoading and unlockLoading may run off the main thread, while
     * dismissLoading reads the field on the main thread.
     */
    private volatile Object lockToken = null;

    private boolean resumed;

    /**
     * Stores the token, then shows the overlay through hideLoading. dismissLoading returns early
     * until the same token is released.
     */
    public void lockLoading(Object token) {
        lockToken = token;
        hideLoading();
    }

    /**
     * Compares by reference: after lockLoading(a), unlockLoading(b) does nothing, while
     * unlockLoading(a) clears the lock and calls reset to hide the indicator.
     */
    public void unlockLoading(Object token) {
        if (lockToken != token) {
            return;
        }
        lockToken = null;
        reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // 2147483646 means no layout is set here
        if (getLayoutId() != 2147483646) {
            setContentView(getLayoutId());
        }

        // Runs after setContentView so that initComponents can find the loading views. Without a
        // layout those lookups return null, and loading falls back to the dialog.
        initComponents(savedInstanceState);
        initListeners();
        initData();
        initPresenter();

        final Observer<Pair<JsonObject, Boolean>> configObserver = new Observer<Pair<JsonObject, Boolean>>() {
            @Override
            public void onChanged(Pair<JsonObject, Boolean> updateConfig) {
                if (updateConfig != null) {
                    checkProtocolReview();
                }
            }
        };
        // Bound to this activity's lifecycle, so updates arrive only while the activity is
        // started; any non-null update runs the protocol check again.
        AppConfigManager.INSTANCE.getConfigLiveData().observe(this, configObserver);
    }

    protected void initComponents(Bundle savedInstanceState) {
        // Ties the broadcast delegate to this activity's lifecycle events.
        getLifecycle().addObserver(broadcastDelegate);

        // 注册网络变化广播监听
        networkReceiver = new ConnectionStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // Any of the three may be null when the layout lacks them; showLoadingInternal and
        // dismissLoading check loadingLayout to choose the overlay or the dialog.
        loadingText = (TextView) findViewById(R.id.loadingTv);
        loadingView = findViewById(R.id.loading_view);
        loadingLayout = findViewById(R.id.lin_loadding);
    }

    /**
     * Hook for subclasses that look up their views themselves; the base does not call it.
     */
    protected void initViews() {
    }

    protected void initListeners() {
        // do nothing here
    }

    protected void initData() {
        // do nothing here
    }

    protected void initPresenter() {

    }

    /**
     * @param id 资源id
     * @param <T> 泛型类型
     * @return findViewById
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong type T fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) findViewById(id);
    }

    /**
     * @param id 资源id
     * @param <T> 泛型类型
     * @return findViewById
     */
    public <T extends View> T findViewAndSetClick(int id, View.OnClickListener listener) {
        T view =  (T) findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T fview(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T fview(int id, View.OnClickListener listener) {
        // Same as findViewAndSetClick; a missing view returns null and gets no listener.
        return findViewAndSetClick(id, listener);
    }

    public void showToast(String message) {
        // Toasts are skipped once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        Toaster.show(message);
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    /**
     * The default sentinel makes onCreate skip setContentView, so subclasses override this to
     * supply their layout.
     */
    protected int getLayoutId() {
        return 2147483646;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The check runs on every resume; the stored flag is reset once it is acted on, which
        // keeps the dialog from coming back.
        checkProtocolReview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消广播监听
        unregisterReceiver(networkReceiver);

        // Hides any overlay still showing before teardown, unless a lock token is held; the dialog
        // is always dismissed.
        dismissLoading();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Runs last, so subscriptions stay alive while the loading indicator is being dismissed.
        clearDisposables();
    }

    public boolean addDisposable(Disposable disposable) {
        return disposables.add(disposable);
    }

    public boolean removeDisposable(Disposable disposable) {
        return disposables.remove(disposable);
    }

    public boolean disposeOne(Disposable disposable) {
        return disposables.delete(disposable);
    }

    public void clearDisposables() {
        // CompositeDisposable.clear disposes of every held item but leaves the container usable
        // for later adds.
        disposables.clear();
    }

    // Presenter (a Disposable and a container of Disposables) under its RxJava names.
    @Override
    public boolean add(Disposable disposable) {
        return addDisposable(disposable);
    }

    @Override
    public boolean remove(Disposable disposable) {
        return removeDisposable(disposable);
    }

    @Override
    public boolean delete(Disposable disposable) {
        return disposeOne(disposable);
    }

    @Override
    public void dispose() {
        clearDisposables();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }


    /**
     * @param message 错误信息
     * @deprecated 仅记录日志
     */
    @Deprecated
    public void toastError(String message) {
        MDLog.e("ZAO", "toastError : %s", message);
    }

    /**
     * 弹toast
     *
     * @param resId toast显示内容资源id
     */
    public void showToastRes(int resId) {
        if (isFinishing()) {
            return;
        }
        Toaster.showResource(resId);
    }

    @Override
    public void openUrl(String url) {
        if (isFinishing()) {
            return;
        }
        Toaster.show(url);
    }

    @Override
    public void share(String title, String content, String positiveLabel, String negativeLabel) {
        // Nothing is shown for empty content. A missing title is left out, the positive label
        // defaults to "确定", and the negative button is added only when a label is given. Both
        // buttons have null listeners, so they only close the dialog.
        if (StringUtils.isEmpty(content)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        builder.setPositiveButton(StringUtils.isEmpty(positiveLabel) ? "确定" : positiveLabel, null);
        if (!StringUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, null);
        }
        builder.show();
    }

    @Override
    public void hideLoading() {
        showMessage("加载中...");
    }

    @Override
    public void showMessage(final String message) {
        // UI changes must run on the main thread, so calls from other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoadingInternal(message);
        } else {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingInternal(message);
                }
            });
        }
    }

    protected void showLoadingInternal(String message) {
        // A posted runnable can run after the activity has started finishing, so it does nothing
        // in that case.
        if (!isAlive()) {
            return;
        }
        if (loadingLayout != null) {
            if (loadingText != null && !StringUtils.isEmpty(message)) {
                loadingText.setText(message);
            }
            // Assumes loading_view exists whenever lin_loadding exists. The layout is made
            // clickable so that taps do not reach the views beneath the overlay.
            loadingView.toggleLoading(true);
            loadingLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(loadingLayout, View.VISIBLE);
            loadingLayout.setClickable(true);
        } else {
            // Created on first use and then reused for every later show.
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog();
            }
            loadingDialog.show();
        }
    }

    @Override
    public void reset() {
        // Posted to the main thread for the same reason as showMessage, and the alive check runs
        // when the post is handled.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissLoadingIfAlive();
        } else {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingIfAlive();
                }
            });
        }
    }

    protected LoadingDialog createLoadingDialog() {
        // The second argument and the empty cancel callback are passed to LoadingDialog as they
        // stand; cancelling the dialog runs no extra code here.
        return new LoadingDialog(context, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void dismissLoadingIfAlive() {
        if (!isAlive()) {
            return;
        }
        dismissLoading();
    }

    private void dismissLoading() {
        // While a token is held, every dismiss path, including onDestroy, leaves the indicator
        // showing.
        if (lockToken != null) {
            return;
        }
        if (loadingLayout != null) {
            // Only a visible overlay is hidden, so repeated dismiss calls do not toggle the
            // loading view off again.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingView.toggleLoading(false);
                loadingLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(loadingLayout, View.GONE);
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * @return 界面是否为可用状态
     */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * @return whether the activity is between onResume and onPause
     */
    public boolean isForeground() {
        return resumed;
    }

    private void checkProtocolReview() {
        // For example, when the stored value is 1 and the activity is alive, it is written back as
        // 0 before the dialog shows. Later resumes and config updates then read 0 and show
        // nothing, until the flag is set to 1 again elsewhere.
        int needReview = KvStorage.getAppInt("110_need_review", 0);
        MDLog.i("ZAO", "needReviewProtocol:" + needReview);
        if (needReview == 1 && isAlive()) {
            KvStorage.putAppValue("110_need_review", Integer.valueOf(0));
            ProtocolDialog dialog = new ProtocolDialog();
            dialog.showSafely(getSupportFragmentManager(), "protocolDialog");
        }
    }

    protected void setTransparentStatusBar() {
        // Only on API 21 and above: the layout flags let content draw under the status bar, and
        // the status bar color is set fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the view did not request input explicitly.
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public String getInstanceTag() {
        // The class name followed by the hashCode, so two live instances of the same activity
        // class get different tags whenever their hash codes differ.
        return getClass().getName() + hashCode();
    }

}

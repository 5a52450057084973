/*
 * Base for the app's fragments. It inflates getLayoutId in onCreateView, calls initViews, and then
 * runs lazyLoad once, when the view exists and the user visible hint is true; both
 * onActivityCreated and setUserVisibleHint check for this. It adds a broadcast delegate and a
 * logging observer to the lifecycle, offers find-view helpers limited to its own root view, and
 * sends loading calls to the host activity when the host is a BaseActivity. It holds a
 * CompositeDisposable, which is cleared in onDestroyView, so subscriptions last only as long as
 * the view.
 */
package com.tellavo.zao.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tellavo.zao.broadcast.BaseBroadcastReceiver;
import com.tellavo.zao.broadcast.ComponentBroadcastDelegate;
import com.tellavo.zao.mvp.BaseView;
import com.tellavo.zao.mvp.Presenter;
import com.tellavo.zao.ui.base.lifecycle.LoggerLifecycleObserver;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment implements BaseView, Presenter {

    /**
     * Assigned only in onCreateView; the find-view helpers return null until it is set.
     */
    private View rootView;

    /**
     * View是否已创建
     */
    protected boolean viewCreated = false;

    /**
     * 数据是否加载了，执行过懒加载后变成true
     */
    protected boolean dataLoaded = false;

    // 广播接收器代理
    private ComponentBroadcastDelegate broadcastDelegate = new ComponentBroadcastDelegate();

    protected final CompositeDisposable disposables = new CompositeDisposable();

    private volatile Object lock = null;

    abstract protected int getLayoutId();

    public boolean isLoadOnCreate() {
        return false;
    }

    abstract protected void initViews(View rootView);

    /**
     * 需要延迟加载的数据在此处实现.
     */
    protected void lazyLoad() {

    }

    /**
     * Registration goes through the delegate, which observes this fragment's lifecycle from
     * onCreate onward.
     */
    protected final boolean registerBroadcast(BaseBroadcastReceiver receiver, String... actions) {
        return broadcastDelegate.registerReceiver(receiver, actions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播
        getLifecycle().addObserver(broadcastDelegate);
        // A new logging observer is added to each fragment instance.
        getLifecycle().addObserver(new LoggerLifecycleObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment system adds the
        // returned view to the container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        // Set only after initViews, so a lazy load started from the visibility hint never runs
        // against views that are not bound yet.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the visible hint was already true before the view existed.
        if (isReadyToLoad()) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    /**
     * @param id 资源id
     * @param <T> 泛型类型
     * @return findViewById
     */
    protected <T extends View> T findView(int id) {
        return fview(id);
    }

    /**
     * @param id 资源id
     * @param <T> 泛型类型
     * @return findViewById
     */
    protected <T extends View> T findViewAndSetClick(int id, View.OnClickListener listener) {
        // Returns null before onCreateView, when no root view exists yet.
        if (rootView == null) {
            return null;
        }
        T view =  (T) rootView.findViewById(id);
        if (view != null) {
            // When listener is null, any listener already on the view is cleared.
            view.setOnClickListener(listener);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T fview(int id) {
        // Looks only within this fragment's root view, never the whole activity.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    protected <T extends View> T fview(int id, View.OnClickListener listener) {
        return findViewAndSetClick(id, listener);
    }

    public void showToast(String message) {
        // Toasts are shown only while the fragment is attached and not being removed.
        if (isActive()) {
            Toaster.show(message);
        }
    }

    public void showToast(int resId) {
        if (isActive()) {
            Toaster.showResource(resId);
        }
    }

    /**
     * 仅当View已创建且可见时才会处理数据加载
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // For example, a pager may call this with true before onCreateView, when viewCreated is
        // false and nothing loads; onActivityCreated then loads. A later call with true finds
        // dataLoaded true and does nothing.
        if (isReadyToLoad()) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    protected boolean isReadyToLoad() {
        // All three conditions must hold, and dataLoaded is never reset here, so lazyLoad runs at
        // most once for each instance.
        return !dataLoaded && getUserVisibleHint() && viewCreated;
    }

    @Override
    public void openUrl(String url) {
        Activity activity = getActivity();
        // The url is shown as a toast, and only while the host activity exists and is not
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            Toaster.show(url);
        }
    }

    @Override
    public void share(String title, String content, String positiveLabel, String negativeLabel) {
        // Needs an attached context to build the dialog; otherwise it follows the same label
        // defaults as BaseActivity.share.
        if (getContext() == null || StringUtils.isEmpty(content)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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
    public void showMessage(String message) {
        if (!isActive()) {
            return;
        }
        // Does nothing when the host is not a BaseActivity, since only that class has the loading
        // indicator.
        boolean isTargetActivity = getActivity() instanceof BaseActivity;
        if (!isTargetActivity) {
            return;
        }
        ((BaseActivity) getActivity()).showMessage(message);
    }

    @Override
    public void hideLoading() {
        if (!isActive()) {
            return;
        }
        boolean isTargetActivity = getActivity() instanceof BaseActivity;
        if (!isTargetActivity) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
    }

    @Override
    public void reset() {
        if (!isActive()) {
            return;
        }
        boolean isTargetActivity = getActivity() instanceof BaseActivity;
        if (!isTargetActivity) {
            return;
        }
        ((BaseActivity) getActivity()).reset();
    }

    public boolean isActive() {
        // Counts as active while attached to an activity and not being removed.
        return getActivity() != null && !isRemoving();
    }

    public boolean addDisposable(Disposable disposable) {
        return this.disposables.add(disposable);
    }

    public boolean removeDisposable(Disposable disposable) {
        return disposables.remove(disposable);
    }

    public boolean disposeOne(Disposable disposable) {
        return disposables.delete(disposable);
    }

    public void clearDisposables() {
        // Disposes of the held subscriptions while keeping the container usable for the next view.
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

    /**
     * Lets the page take a back press before its activity does; true when it was handled.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here, instead of in onDestroy, ties subscriptions to the view, so a fragment
        // whose view is rebuilt can add new ones to the same container.
        clearDisposables();
    }
}

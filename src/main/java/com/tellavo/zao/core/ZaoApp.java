/*
 * App-level object that wraps the real Application as a context and receives lifecycle calls from
 * the Tinker delegate. onCreate does per-process setup. In the main process it also installs an
 * activity tracker that finishes login-only screens when no one is logged in, plus a
 * foreground/background listener and a delayed patch check. Heavier SDK setup in init waits on
 * initSubject, which initialized flips once the privacy agreement is recorded. As an account
 * listener, it wires up analytics, IM, the database and ads on login and tears them down on
 * logout.
 */
package com.tellavo.zao.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galravan.mdlog.MDLog;
import com.galravan.radar.core.Radar;
import com.galravan.radar.core.config.RadarConfig;
import com.galravan.radar.lag.anr.ANRKit;
import com.galravan.radar.lag.lag.LagKit;
import com.galravan.radar.memory.alert.MemoryAlertKit;
import com.galravan.radar.memory.leak.MemoryLeakKit;
import com.galravan.radar.pagespeed.PageLaunchTimeKit;
import com.tellavo.zao.account.AccountListener;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.account.AccountUser;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.LogApi;
import com.tellavo.zao.core.activity.ActivityTracker;
import com.tellavo.zao.core.activity.AppStateDispatcher;
import com.tellavo.zao.framework.util.ScreenshotMonitor;
import com.tellavo.zao.hotfix.PatchCheckService;
import com.tellavo.zao.hotfix.ResetProcessReceiver;
import com.tellavo.zao.im.client.ImSessionManager;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.payment.api.PaymentApi;
import com.tellavo.zao.payment.model.UserProductConfig;
import com.tellavo.zao.payment.presenter.Pay4VipViewModel;
import com.tellavo.zao.permission.PermissionRequestActivity;
import com.tellavo.zao.permission.PermissionRequestFragment;
import com.tellavo.zao.push.PushHelper;
import com.tellavo.zao.setting.presenter.SettingPresenterImpl;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.session.SessionListPresenterImpl;
import com.tellavo.zao.ui.share.ShareCodeHelper;
import com.tellavo.zao.ui.splash.GuestSplashActivity;
import com.tellavo.zao.ui.splash.RegisterActivity;
import com.tellavo.zao.ui.splash.SplashActivity;
import com.tellavo.zao.ui.splash.UserProtocolActivity;
import com.tellavo.zao.ui.splash.ZaoLoginActivity;
import com.tellavo.zao.ui.splash.cache.AdManager;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.AppInfoHelper;
import com.tellavo.zao.util.LazyFlagHolder;
import com.tellavo.zao.util.StatisticsReporter;
import com.tellavo.zao.util.toast.Toaster;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.talvetra.resdownloader.core.DownloaderContext;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;
import com.mm.mediasdk.MediaSdk;
import com.mm.rifle.Rifle;
import com.tencent.tinker.entry.ApplicationLike;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class ZaoApp extends ContextWrapper implements AccountListener<User> {

    /**
     * Starts false, and the observer added in onCreate runs init once it turns true. Because it is
     * LiveData, setValue must run on the main thread.
     */
    public static MutableLiveData<Boolean> initSubject = new MutableLiveData<>(false);
    private static boolean isAppRunningInMainProcess;
    private ApplicationLike applicationLike;
    private static ResetProcessReceiver resetProcessReceiver;

    /**
     * Persists the agreement first so that the next cold start can call this again by itself. The
     * value is set only when it is not already true, so observers are not notified twice.
     */
    public static void initialized() {
        KvStorage.putAppValue("privacy_has_agreed", true);
        if (initSubject.getValue() != Boolean.TRUE) {
            initSubject.setValue(true);
        }
    }

    /**
     * True only after initialized has set the LiveData in this process.
     */
    public static boolean isInit() {
        return initSubject.getValue() == Boolean.TRUE;
    }

    /**
     * Registered with AppStateDispatcher in onCreate, and only in the main process.
     */
    private final AppStateDispatcher.AppStateListener foregroundListener = new AppStateDispatcher.AppStateListener() {
        @Override
        public void onForeground() {
            // Uses the listener's hash as the post token and waits one second before checking the
            // clipboard through the top activity.
            MainThreadExecutor.postDelayed(this.hashCode(), new Runnable() {
                @Override
                public void run() {
                    ShareCodeHelper.INSTANCE.checkClipboard(ZaoApp.getTopActivity());
                }
            }, 1000);
            Scheduler.execute(5, new Runnable() {
                @Override
                public void run() {
                    StatisticsReporter.onResume();
                    StatisticsReporter.flushEvents();
                }
            });
            // IM login and the online log only run for a logged-in account. The result of the
            // online log call is ignored on both success and failure.
            if (AccountManager.getInstance().isLogin()) {
                Scheduler.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        ImSessionManager.login();
                    }
                });
            }
            if (AccountManager.getInstance().isLogin()) {
                ApiClient.subscribeFlowable(ApiClient.createService(LogApi.class).sendOnlineLog("online"), new BaseSubscriber<ApiResult>() {

                    @Override
                    protected void onSuccess(ApiResult result) {
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialog) {
                    }
                });
                // Each time a logged-in user returns, refreshes splash ads and fetches any of
                // their missing resources.
                AdManager.requestAd();
                AdManager.downloadMissingResources();
            }
            ScreenshotMonitor.resendLastScreenshot();
        }

        @Override
        public void onBackground() {
            // On background, only the statistics pause runs for everyone; the offline log is sent
            // only for a logged-in account.
            Scheduler.execute(5, new Runnable() {
                @Override
                public void run() {
                    StatisticsReporter.onPause();
                }
            });
            if (AccountManager.getInstance().isLogin()) {
                ApiClient.subscribeFlowable(ApiClient.createService(LogApi.class).sendOnlineLog("offline"), new BaseSubscriber<ApiResult>() {

                    @Override
                    protected void onSuccess(ApiResult result) {
                    }

                    @Override
                    protected void onFailure(int code, String message, DialogInfo dialog) {
                    }
                });
            }
        }
    };

    /**
     * The base context is the real Application, which getApplication casts back.
     */
    public ZaoApp(ApplicationLike base) {
        super(base.getApplication());
        this.applicationLike = base;
    }

    public ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public Application getApplication() {
        return (Application) getBaseContext();
    }

    /**
     * Runs from the initSubject observer, after the privacy agreement. Radar monitoring is set up
     * in every process. Media, database, GrowingIO and the network receiver are set up only in the
     * main process.
     */
    public void init() {
        String processName = MDLogConfig.getCurrentProcessName(getApplicationContext());
        isAppRunningInMainProcess = processName.equals(getPackageName());

        RadarConfig.Builder configBuilder = new RadarConfig.Builder(getApplication(), "YOUR_APP_KEY")
                .kits(new ANRKit(), new LagKit(), new PageLaunchTimeKit(), new MemoryLeakKit(), new MemoryAlertKit());
        configBuilder.channel(AppInfoHelper.INSTANCE.getChannel())
                .appVersionCode(AppInfoHelper.INSTANCE.getAppId())
                .channel(AppInfoHelper.INSTANCE.getChannel())
                .printDebugLog(false)
                .forceTurnOn(false)
                .forceTurnOnANR(true)
                .analyzeLagForeground(false)
                .analyzeLeakForeground(false);

        // Radar starts with monitoring not forced on, except ANR tracking, and with lag and leak
        // analysis off in the foreground.
        Radar.with(configBuilder.build());

        if (isAppRunningInMainProcess) {
            MediaSdk.init(getApplication(), "YOUR_APP_KEY");
            // Opens the database for whichever user the account manager holds now; onLogin opens
            // it again for the logged-in user.
            DatabaseManager.init(getApplication(), AccountManager.getInstance().getUserId());
            GrowingIO.startWithConfiguration(getApplication(), new Configuration().setDebugMode(false)
                    .setTrackWebView(false)
                    .setChannel(AppInfoHelper.INSTANCE.getChannel()));
            GrowingIO.getInstance().setPeopleVariable("app_build_version", Integer.valueOf(AppInfoHelper.INSTANCE.getAppId()));
            ImSessionManager.registerNetworkReceiver();
        }
    }

    /**
     * Called by the delegate's onCreate. AppDirs is initialised before PushHelper, which reads the
     * application back from it.
     */
    public void onCreate() {
        String processName = MDLogConfig.getCurrentProcessName(getApplicationContext());
        // Only the process named exactly after the package counts as main; other processes of the
        // app carry a suffix, such as :image below.
        isAppRunningInMainProcess = processName.equals(getPackageName());
        AppDirs.init(getApplication());
        Toaster.init(getApplication());
        MDLogConfig.init(getApplication());
        MDLogConfig.applyConfig(false);
        AccountListenerRegistry.register(this);
        PushHelper.init(AppDirs.getApplication());
        RifleInitializer.INSTANCE.init(getApplication());

        if (isAppRunningInMainProcess) {
            DownloaderContext.context = getApplicationContext();

            // Installs a global RxJava error handler, so errors that cannot reach a subscriber are
            // logged instead of being rethrown on the current thread.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable)
                        throws Exception {
                    throwable.printStackTrace();
                    MDLog.e("ZAO", "---->>accept: " + throwable.getMessage());
                }
            });

            getApplication().registerActivityLifecycleCallbacks(new ActivityTracker() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);

                    // Entry, login, web and permission screens may open without an account. Any
                    // other activity created while logged out is finished at once and gets no
                    // listeners.
                    boolean isEntryOrWebActivity = activity instanceof SplashActivity
                            || activity instanceof WebActivity
                            || activity instanceof GuestSplashActivity
                            || activity instanceof ZaoLoginActivity
                            || activity instanceof RegisterActivity
                            || activity instanceof UserProtocolActivity
                            || activity instanceof PermissionRequestActivity;
                    if (!isEntryOrWebActivity) {
                        if (!AccountManager.getInstance().isLogin()) {
                            MDLog.e("ZAO-ACCOUNT", "create but not login, finish activity %s", activity.getClass().getSimpleName());
                            activity.finish();
                            return;
                        }
                    }

                    if (activity instanceof FragmentActivity) {
                        PermissionRequestFragment.show((FragmentActivity) activity, false);
                    }

                    // Every screen except splash, login and register closes itself on logout. The
                    // finish is posted to the UI thread, and isFinishing is checked again there
                    // because the activity may already be closing by then.
                    if (!(activity instanceof SplashActivity)
                            && !(activity instanceof ZaoLoginActivity)
                            && !(activity instanceof RegisterActivity)) {
                        AccountManager.getInstance().addAccountListener(activity, new AccountListener<AccountUser>() {
                            @Override
                            public void onLogin(AccountUser accountUser) {
                            }

                            @Override
                            public void onLogout() {
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!activity.isFinishing()) {
                                                MDLog.e("ZAO-ACCOUNT", "logout, finish activity %s", activity.getClass().getSimpleName());
                                                activity.finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // The splash screen instead closes itself once a login happens.
                    if (activity instanceof SplashActivity) {
                        AccountManager.getInstance().addAccountListener(activity, new AccountListener<AccountUser>() {
                            @Override
                            public void onLogin(AccountUser accountUser) {
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!activity.isFinishing()) {
                                                MDLog.e("ZAO-ACCOUNT", "onLogin, finish activity %s", activity.getClass().getSimpleName());
                                                activity.finish();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLogout() {
                            }
                        });
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    super.onActivityPaused(activity);
                    // when finishing this activity
                    if (activity.isFinishing()) {
                    }
                    // Whenever the downloader's context points at an activity, resets it to the
                    // application context, so it is not left referring to a screen that is pausing
                    // or destroyed.
                    if (DownloaderContext.context instanceof Activity) {
                        DownloaderContext.context = getApplicationContext();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    if (DownloaderContext.context instanceof Activity) {
                        DownloaderContext.context = getApplicationContext();
                    }
                    // The listeners above were registered with the activity as key, so they are
                    // dropped here along with it.
                    AccountManager.getInstance().removeAccountListener(activity);
                }
            });

            AppStateDispatcher.addListener("App Foreground", foregroundListener);
            LazyFlagHolder.preloadFlag();
            // Three seconds after launch, starts the patch check service only if the app is in the
            // foreground. Any exception is logged rather than thrown.
            Scheduler.schedule(2, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ZaoApp.isAppOnForeground()) {
                            // 启动补丁检查服务
                            Intent intent = new Intent(getApplicationContext(), PatchCheckService.class);
                            getApplicationContext().startService(intent);
                        }
                    } catch (Exception e) {
                        MDLog.printErrStackTrace("Hotfix", e);
                    }
                }
            }, 3, TimeUnit.SECONDS);
        }
        // Removes itself on the first true value, so this observer runs init at most once even if
        // initSubject is set again.
        initSubject.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    initSubject.removeObserver(this);
                    init();
                }
            }
        });
        // Registration is guarded by the static receiver, so repeated calls register it only once
        // per process.
        registerResetProcessReceiver();

        String REGISTER_ACC_MAIN_PROCESS_NAME = this.getPackageName() + ":image";
        // The :image process also gets the media SDK, without waiting for the privacy agreement.
        if (MDLogConfig.getCurrentProcessName(this.getApplicationContext()).equals(REGISTER_ACC_MAIN_PROCESS_NAME)) {
            MediaSdk.init(getApplication(), "YOUR_APP_KEY");
        }

        // A user who agreed earlier and is still logged in from a previous run triggers init right
        // away.
        if (KvStorage.getAppBoolean("privacy_has_agreed", false) && AccountManager.getInstance().isLogin()) {
            initialized();
        }
        // No login event fires for a session restored at launch, so onLogin is replayed here for
        // the main process.
        if (isAppRunningInMainProcess && AccountManager.getInstance().isLogin()) {
            onLogin((User) AccountManager.getInstance().getCurrentUser());
            SecurityCollector.collectDevice("launch");
        }
    }


    /*开启ResetProcessReceiver*/
    private void registerResetProcessReceiver() {
        // Listens on this context for broadcasts carrying the reset-process action string below.
        if (resetProcessReceiver == null) {
            resetProcessReceiver = new ResetProcessReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("om.tellavo.zao.action.resetProcess");
            registerReceiver(resetProcessReceiver, intentFilter);
        }
    }

    /**
     * Binds the user id to analytics, crash reporting, monitoring and push. It then schedules IM
     * login three seconds later, opens the per-user database, and preloads sessions and tasks in
     * the main process.
     */
    @Override
    public void onLogin(User user) {
        MDLog.i("ZAO-ACCOUNT", "account login -- " + user.toString());
        // 使用growing统计账号与数据
        GrowingIO.getInstance().setUserId(user.getUserId());
        GrowingIO.getInstance().setPeopleVariable("push_enabled", PushHelper.areNotificationsEnabled());
        Rifle.setUserId(user.getUserId());
        Radar.setUserId(user.getUserId());
        PushHelper.registerAlias();
        // im登录
        Scheduler.schedule(2, new Runnable() {
            @Override
            public void run() {
                ImSessionManager.login();
            }
        }, 3, TimeUnit.SECONDS);
        DatabaseManager.init(AppDirs.getApplication(), user.getUserId());
        // preload
        if (isAppRunningInMainProcess) {
            // 拉取会话列表、未完成任务
            new SessionListPresenterImpl(null).loadSessions();
            // Both presenters are built with null views, since only their loading is wanted here.
            new SettingPresenterImpl(null, null).loadTaskFinish();
        }

        StatisticsReporter.init();
        // 请求闪屏广告
        Scheduler.execute(1, new Runnable() {
            @Override
            public void run() {
                AdManager.restoreConfig();
                AdManager.requestAd();
            }
        });
        // Fetches VIP status on an IO thread and observes it on the main thread, where the payment
        // LiveData's setValue must run.
        Flowable<ApiResult<UserProductConfig>> request = ApiClient.createService(PaymentApi.class).getUserInfo();
        BaseSubscriber subscriber = new BaseSubscriber<ApiResult<UserProductConfig>>() {
            @Override
            protected void onSuccess(ApiResult<UserProductConfig> result) {
                Pay4VipViewModel.payStatusLiveData.setValue(result.getData().getVipInfo());
            }
        };
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void onLogout() {
        // 还原用户位于隐私协议同意框的选择为默认选择，即不同意取反：false
        KvStorage.putAppValue("privacy_has_agreed", false);
        // The privacy flag is cleared first, so the next launch again waits for agreement before
        // init runs.
        MDLog.i("ZAO-ACCOUNT", "account logout");
        GrowingIO.getInstance().clearUserId();
        PushHelper.unregisterAlias();
        ImSessionManager.logout();
        DatabaseManager.clear();
    }

    /**
     * Foreground state and the top activity come from AppStateDispatcher and ActivityTracker.
     */
    public static boolean isAppOnForeground() {
        return AppStateDispatcher.isForeground();
    }

    public static boolean isRunningInMainProcess() {
        return isAppRunningInMainProcess;
    }

    public static Activity getTopActivity() {
        return ActivityTracker.getCurrentActivity();
    }

    /**
     * Called by the delegate. Only these four levels clear the image cache; any other level, such
     * as the running-low levels, is ignored.
     */
    public void onTrimMemory(final int level) {
        // Determine which lifecycle or system event was raised.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                MDLog.w("ZAO-MEMORY", "onTrimMemory level : %d", level);
                ImageLoader.clearCache();
        }
    }
}

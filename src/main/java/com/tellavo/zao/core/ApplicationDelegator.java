/*
 * Tinker application delegate that sets up hotfix loading and forwards the app lifecycle to a
 * ZaoApp instance. onBaseContextAttached runs before onCreate and creates the shared zaoApp.
 * onCreate and onTrimMemory then call into it, so both depend on that order.
 */
package com.tellavo.zao.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.tellavo.zao.hotfix.tinker.TinkerLogImpl;
import com.tellavo.zao.hotfix.tinker.util.TinkerManager;
import com.tencent.tinker.entry.ApplicationLike;

/**
 * Tinker 的 ApplicationLike 代理类。
 */
public class ApplicationDelegator extends ApplicationLike {
    /**
     * Static so other code can reach the app-level object. It stays null until the base context is
     * attached.
     */
    public static ZaoApp zaoApp;

    public ApplicationDelegator(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                long applicationStartElapsedTime, long applicationStartMillisTime,
                                Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        zaoApp.onCreate();
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // 安装 MultiDex
        MultiDex.install(base);
        // Created only after MultiDex is installed, so classes in secondary dex files can load.
        zaoApp = new ZaoApp(this);

        TinkerManager.setApplicationLike(this);
        // 安装未捕获异常处理器
        TinkerManager.installUncaughtExceptionHandler();
        // 异常时是否重试
        TinkerManager.setUpgradeRetryEnabled(true);
        // 设置Log输出
        com.tencent.tinker.lib.tinker.TinkerInstaller.setLogIml(new TinkerLogImpl());
        // 实际的installTinker
        TinkerManager.install(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Forwards to the real Application, because this delegate is not itself an Application.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        zaoApp.onTrimMemory(level);
    }
}

/*
 * Keeps one shared scanner object that stores the application context and app key, and forwards
 * initialisation and resource preloading to the EventDispatcher singleton. Call init first,
 * because until then getContext returns null.
 */
package com.dorviria.xscan;

import android.content.Context;

import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.utils.keepflag.KeepPublicInterface;

import internal.kit.resource.EventDispatcher;
import internal.kit.resource.callback.PreloadCallback;
import internal.scan.sdk.DefaultPreloadCallback;
import internal.scan.sdk.ScannerInitCallback;

public class MNScanner implements KeepPublicInterface {

    public static MNScanner instance;
    public Context appContext;
    public String appKey;//业务的appkey

    /**
     * Creates the instance lazily on the first call, and later calls return that same object.
     */
    public static MNScanner getInstance() {
        if (instance == null) {
            instance = new MNScanner();
        }
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 初始化函数
     */
    public void init(Context context, final String appKey) {
        // Stores the application context rather than the caller's context, so an Activity passed
        // in is not held by this long-lived object.
        appContext = context.getApplicationContext();
        MAppContext.init(context);
        this.appKey = appKey;
        EventDispatcher.getInstance().init(context, new ScannerInitCallback(this, appKey));
    }

    /**
     * 预下载能力
     */
    public void prepareResource(final PreloadCallback callback) {

        PreloadCallback preloadCallback;
        // A null callback is replaced by a DefaultPreloadCallback bound to this scanner, so the
        // dispatcher always receives a non-null callback.
        if(callback==null){
            preloadCallback = new DefaultPreloadCallback(this);
        }else {
            preloadCallback = callback;
        }
        EventDispatcher.getInstance().prepare(preloadCallback,1,11);
    }
}

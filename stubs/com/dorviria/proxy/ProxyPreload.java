// Stand-in for the video proxy/preload SDK (com.dorviria.proxy.ProxyPreload): a native local HTTP
// proxy that caches and preloads videos. No proxy runs here: the player plays each URL directly
// (proxySwitchPlayURL gives the URL back unchanged), nothing is cached (proxyCheckCacheExist gives
// 0), and a preload task gets an id and completes at once without fetching anything.
package com.dorviria.proxy;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ProxyPreload {

    public interface PreloadTaskCompleteListener {
        void onPreloadTaskComplete(int moduleIdx, int preloadSegmentIdx, String url, String key, String errString, long taskId, ITaskInfo info);

        void onPreloadError(int moduleIdx, int preloadSegmentIdx, int errType, String url, String key, String errString, long taskId, ITaskInfo info);

        double[] onGetCurrentUserLocation();
    }

    public interface ProxyServerResultListener {
        void onProxyServerResult(String msg);
    }

    private static final ProxyPreload INSTANCE = new ProxyPreload();

    private final AtomicInteger nextTaskId = new AtomicInteger(1);
    private final List<PreloadTaskCompleteListener> completeListeners = new CopyOnWriteArrayList<>();
    private final List<ProxyServerResultListener> resultListeners = new CopyOnWriteArrayList<>();

    public static ProxyPreload getInstance() {
        return INSTANCE;
    }

    public void proxyInit(String cacheDir, String host, int port, String option, String extra) {
    }

    public void proxyHttpServerStart() {
    }

    public void proxySetConfig(String json) {
    }

    public void p2pModuleSetEnableDebug(int enable) {
    }

    public void p2pModuleSetEnable(int enable) {
    }

    public void p2pModuleSetTransferMode(int mode) {
    }

    public void proxyClearCache() {
    }

    public void addOnPreloadTaskCompleteListener(PreloadTaskCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void addProxyServerResultListener(ProxyServerResultListener listener) {
        resultListeners.add(listener);
    }

    public String proxyGenerateSession() {
        return UUID.randomUUID().toString();
    }

    /** Returns the new task's id (positive); the task completes at once. */
    public int proxyAddPreloadTaskWithPreloadDuration(int moduleIdx, String url, String key, long offset, int preloadSize,
                                                      int preloadTime, String extra, final int priority, long timeoutUs, String session) {
        int id = nextTaskId.getAndIncrement();
        ITaskInfo info = () -> priority;
        for (PreloadTaskCompleteListener l : completeListeners) {
            l.onPreloadTaskComplete(moduleIdx, 0, url, key, null, id, info);
        }
        return id;
    }

    public void proxyRemovePreloadTaskWithId(int taskId) {
    }

    /** Nothing is ever cached here. */
    public int proxyCheckCacheExist(String path) {
        return 0;
    }

    public String proxySwitchPlayURL(String url, String key, String extra) {
        return url;
    }

    public String getCNDIPAddress(String path, long taskId) {
        return "";
    }
}

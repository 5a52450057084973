/*
 * Starts and configures a local caching proxy and manages preload tasks for video URLs, keyed by
 * URL path unless a caller supplies its own key. A static initializer chooses the cache directory;
 * the constructor starts the proxy and reads the preload limits from remote configuration. Preload
 * task ids are kept per key, so that cancelPreload can find a task and the proxy's completion
 * callbacks can remove it. The class also answers cache-state queries, records played URLs in a
 * small disk cache, and rewrites play URLs through the proxy for the player.
 */
package com.mm.player;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.mm.common.UrlKeyUtils;
import com.mm.common.app.AppContextHolder;
import com.mm.util.thread.Scheduler;
import com.dorviria.proxy.ITaskInfo;
import com.dorviria.proxy.ProxyContextHolder;
import com.dorviria.proxy.ProxyPreload;
import com.mm.player.analytics.cache.CacheUtils;
import com.mm.player.analytics.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class IjkMediaPreloader implements ProxyCache {
    /**
     * Set once at class load, so PlayerManager.cachePath must already be set before this class is
     * first used.
     */
    private static String cacheDir;
    private String logTag = "IJKMediaPreLoader";
    /**
     * Maps each preload key to the latest task id added for it; proxy callbacks may remove entries
     * from other threads, so a concurrent map is used.
     */
    private Map<String, Integer> preloadTasks;
    private boolean proxyInitialized;
    private int preloadTimeMs;
    private int preloadSizeBytes;
    private ProxyCache.ProxyCacheListener preloadCallback;
    private ProxyPreload.PreloadTaskCompleteListener completeListener;
    private ProxyPreload.ProxyServerResultListener resultListener;
    private DiskCache diskCache;

    static {
        initCacheDir();
    }

    {
        preloadTasks = new ConcurrentHashMap<>(10);
        proxyInitialized = false;
    }

    IjkMediaPreloader() {
        initProxy();
        // Size is configured in KB and converted to bytes, so 512 becomes 524288; duration is
        // capped at 5000 ms, so 8000 becomes 5000.
        preloadTimeMs = PlayerManager.remoteConfig.preloadDuration;
        preloadSizeBytes = PlayerManager.remoteConfig.preloadSizeKb * 1024;
        if (preloadTimeMs > 5000) {
            preloadTimeMs = 5000;
        }
    }

    private static void initCacheDir() {
        File dir;
        if (TextUtils.isEmpty(PlayerManager.cachePath)) {
            // With no configured path, the proxy cache lives in an "ijkCache" folder on external
            // storage; a failed mkdirs is not checked here.
            dir = new File(Environment.getExternalStorageDirectory(), "ijkCache");
        } else {
            dir = new File(PlayerManager.cachePath);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheDir = dir.getAbsolutePath();
    }

    private synchronized void initProxy() {
        //确保只需要调用一次ProxyInit函数
        ProxyContextHolder.sContext = AppContextHolder.getContext();
        MDLog.d(logTag, "initProxy:" + proxyInitialized);
        // The flag belongs to this instance, so it blocks repeated setup only within one preloader
        // object.
        if (proxyInitialized) {
            MDLog.d(logTag, "Proxy is initialized");
            return;
        }

        proxyInitialized = true;
        ProxyPreload.getInstance().proxyInit(cacheDir, "127.0.0.1", 9001,
                PlayerManager.remoteConfig.proxyInitOption,
                PlayerManager.remoteConfig.proxyInitExtra);
        ProxyPreload.getInstance().proxyHttpServerStart();

        ProxyPreload.getInstance().p2pModuleSetEnableDebug(0);

        //设置读磁盘的缓存的最大使用大小
        JSONObject jsonObject = new JSONObject();
        try {
            int diskCacheSize = PlayerManager.bufferSize;
            // A zero or negative configured buffer size falls back to 1024.
            if (diskCacheSize <= 0) {
                diskCacheSize = 1024;
            }
            jsonObject.put("cache_max_limit_size", diskCacheSize);
            String jSonStr = jsonObject.toString();
            MDLog.d("CosmosPlayer", "json = " + jSonStr);
            // 设置缓存大小
            ProxyPreload.getInstance().proxySetConfig(jSonStr);
        } catch (JSONException e) {
        }
        ProxyPreload.getInstance().p2pModuleSetEnable(0);
        ProxyPreload.getInstance().p2pModuleSetTransferMode(1);

        // 清除所有的缓存记录
        Scheduler.execute(2, new Runnable() {
            @Override
            public void run() {
                try {
                    IjkMediaPreloader.clearCache();
                } catch (Throwable e) {
                    MDLog.printErrStackTrace("CosmosPlayer", e);
                }
            }
        });


        //add complete call back for preload task.
        try {
            completeListener = new ProxyPreload.PreloadTaskCompleteListener() {
                @Override
                public void onPreloadTaskComplete(int moduleIdx, int preloadSegmentIdx, String url, String key, String errString, long taskId, ITaskInfo info) {
                    // The two-argument remove deletes the entry only if it still holds this task's
                    // id, so a newer task added later under the same key is kept.
                    preloadTasks.remove(key, Integer.valueOf((int) taskId));
                    if (info != null && info.getPriority() == 2) {
                        MDLog.i("CosmosPlayer", "onPreloadTaskComplete url:%s key:%s ", url, key);
                    }
                    // The app callback fires only when the proxy supplies both a URL and task
                    // info.
                    if (url != null && info != null && preloadCallback != null) {
                        preloadCallback.onPreloadComplete(key, taskId);
                    }
                }

                @Override
                public void onPreloadError(int moduleIdx, int preloadSegmentIdx, int errType, String url, String key, String errString, long taskId, ITaskInfo info) {
                    preloadTasks.remove(key, Integer.valueOf((int) taskId));
                    if (info != null && info.getPriority() == 2) {
                        MDLog.i("CosmosPlayer", "onPreloadError url:%s key:%s ", url, key);
                    }
                    if (url != null && info != null && preloadCallback != null) {
                        preloadCallback.onPreloadError(key, taskId);
                    }
                }

                @Override
                public double[] onGetCurrentUserLocation() {
                    // Always reports the location as 0,0.
                    return new double[2];
                }
            };

            ProxyPreload.getInstance().addOnPreloadTaskCompleteListener(completeListener);

            resultListener = new ProxyPreload.ProxyServerResultListener() {
                @Override
                public void onProxyServerResult(String msg) {
                    MDLog.d("CosmosPlayer", msg);
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        int msgTypeInt = jsonObject.optInt("msg_type_int");
                        // Only messages whose msg_type_int is 1 reach the log line below; other
                        // types and unparsable messages are dropped.
                        boolean stop = msgTypeInt == 1;
                        if (!stop) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }

                    MDLog.d("CosmosPlayer", "ProxyServer session stop, start loading");

                }
            };
            ProxyPreload.getInstance().addProxyServerResultListener(resultListener);

        } catch (Throwable e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
        }
    }

    /**
     * 清理代理的cache
     */
    public static void clearCache() {
        MDLog.d("CosmosPlayer", "ijk begin clean cache");
        ProxyPreload.getInstance().proxyClearCache();
        MDLog.d("CosmosPlayer", "ijk end clean cache");
    }

    @Override
    public void cancelPreload(String url) {
        // The lookup key is the URL path, so a task added with a custom key through addPreloadTask
        // is found only if that key equals the path.
        String key = Uri.parse(url).getPath();
        Integer taskId = preloadTasks.get(key);
        if (taskId != null) {
            ProxyPreload.getInstance().proxyRemovePreloadTaskWithId(taskId);
        }
    }

    @Override
    public boolean preload(String url) {
        return preloadByKey(url, Uri.parse(url).getPath());
    }

    /**
     * @param key 以filePath作为key
     */
    public boolean preloadByKey(String url, String key) {
        return addPreloadTask(url, key, preloadSizeBytes, preloadTimeMs);
    }

    /**
     * @param key         提供一个自定义的key
     * @param preloadSize 预加载大小 单位 : byte
     * @param preloadTime 预加载时间 单位 : ms
     */
    public boolean addPreloadTask(String url, String key, int preloadSize, int preloadTime) {
        String session = ProxyPreload.getInstance().proxyGenerateSession();
        // The returned id replaces any earlier id under the same key; an id of 0 or less counts as
        // failure but is still stored.
        int taskID = ProxyPreload.getInstance().proxyAddPreloadTaskWithPreloadDuration(1, url, key, 0L, preloadSize, preloadTime, null, 2, 5000000L, session);
        MDLog.i("CosmosPlayer", "add preload taskid:%d url:%s key:%s preloadSize:%d preloadTime:%d", taskID, url, key, preloadSize, preloadTime);
        preloadTasks.put(key, taskID);
        return taskID > 0;
    }

    @Override
    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null URL throws; a proxy failure is logged and reported as not cached.
            throw new RuntimeException("isTakCachedByUrl 入参不能为空");
        }
        int isCached = 0;
        String path = Uri.parse(url).getPath();
        try {
            isCached = ProxyPreload.getInstance().proxyCheckCacheExist(path);
        } catch (Throwable e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
        }
        return isCached > 0;
    }

    /**
     * @description 取得缓存状态
     */
    @Override
    public int getCacheState(Uri uri) {
        // A null or empty URI logs a stack trace; a null URI, a URI with no scheme, any scheme
        // other than lowercase "http" or "https", or a proxy failure all return -1.
        if (uri == null || "".equals(uri.toString())) {
            MDLog.printErrStackTrace("CosmosPlayer", new Exception("isCached uri is null"));
        }
        if (uri == null) {
            return -1;
        }
        String scheme = uri.getScheme();

        if (scheme == null) {
            MDLog.d("CosmosPlayer", "uri = " + uri.toString());
            return -1;
        }
        MDLog.d("CosmosPlayer", "uri = " + uri.toString());
        if (scheme.equals("http") || scheme.equals("https")) {
            try {
                return ProxyPreload.getInstance().proxyCheckCacheExist(uri.getPath());
            } catch (Throwable e) {
                MDLog.printErrStackTrace("CosmosPlayer", e);
            }
        }
        return -1;
    }

    /**
     * 记录该url已缓存过
     */
    public synchronized boolean markCached(String url) {
        try {
            // The key comes from the URL, and the stored file only marks that the URL was seen,
            // holding the text "1".
            String feedID = UrlKeyUtils.toKey(url);
            // 只需要记录该文件缓存过就行了，不需要写内容到文件里
            if (diskCache == null) {
                long start = System.currentTimeMillis();
                diskCache = DiskCache.open(new File(cacheDir, "diskcache"));
                MDLog.d("CosmosPlayer", "open disk cache cost " + (System.currentTimeMillis() - start) + " ms in thread" + Thread.currentThread().getId());
            }

            // Returns false when the key is already recorded or an IOException occurs, and true
            // when a new record is written or edit() returns null.
            if (diskCache.get(feedID) != null) {
                return false;
            }

            DiskCache.CacheEditor editor = diskCache.edit(feedID);
            if (null == editor) {
                return true;
            } else {
                try {
                    OutputStreamWriter cacheOut = null;
                    try {
                        FileOutputStream cacheFileOutputStream = new FileOutputStream(editor.getFile());
                        cacheOut = new OutputStreamWriter(cacheFileOutputStream, CacheUtils.CHARSET);
                        cacheOut.write("1");
                    } finally {
                        CacheUtils.closeQuietly(cacheOut);
                    }
                    DiskCache.completeEdit(diskCache, editor, true);
                    editor.committed = true;
                } finally {
                    // finish() runs whether or not the write and commit succeed.
                    editor.finish();
                }
                MDLog.d("CosmosPlayer", "feedId:" + feedID + " saved");
                return true;
            }
        } catch (IOException e) {
            MDLog.d("CosmosPlayer", e.getMessage());
            return false;
        }
    }

    public static String switchPlayUrl(String url, String key) {
        // CosmosMediaPlayer.open uses this to turn an http(s) source into the proxy's play URL.
        return ProxyPreload.getInstance().proxySwitchPlayURL(url, key, null);
    }

}

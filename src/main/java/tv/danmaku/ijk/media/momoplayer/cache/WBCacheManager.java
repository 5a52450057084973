/*
 * Wraps a native cache library in instance methods that forward to native calls. Each wrapper
 * returns a fixed fallback value when the libraries failed to load or a required argument is null.
 * The constructor runs loadLibrariesOnce, so the static mIsLibLoaded flag is shared by every
 * instance and gates each wrapper. Callbacks go through one static HttpCallbackInterface:
 * initHttpCallback on any instance replaces it for all, and the static forwarding methods drop
 * events while it is null. createCacheManager must reach native code before listCaches does
 * anything, since only it records mConfigPath.
 */
package tv.danmaku.ijk.media.momoplayer.cache;

import com.nativelib.loader.PlayerControllerHelper;
import com.galravan.mdlog.MDLog;

import tv.danmaku.ijk.media.momoplayer.common.ContextHolder;

public class WBCacheManager {
    private static final String TAG = "WBCacheManager";
    private String mConfigPath;
    /**
     * Set only after a full load sequence succeeds. It is volatile so that wrappers reading it
     * without the class lock see a load finished on another thread.
     */
    private static volatile boolean mIsLibLoaded = false;

    /**
     * These are plain public static ints, not final, so they are not compile-time constants;
     * nothing in this class reads them.
     */
    public static int HttpResponseSuccess = 0;
    public static int HttpResponseOpenError = -1;
    public static int HttpResponseReadError = -2;
    public static int CacheManagerNetworkMode = 2;
    public static int CacheManagerLocalMode = 1;

    /**
     * Static, so a single callback serves every WBCacheManager instance.
     */
    public static HttpCallbackInterface mStaticHttpCallbackInterface = null;

    /**
     * Receives the events that the static forwarding methods pass on. httpGetProxyPathCallback is
     * the only one with a result, which httpGetProxyCallback returns unchanged.
     */
    public interface HttpCallbackInterface {
        public void httpRequestCallback(WBHttpCallbackInfo callbackInfo);
        public void httpResponseCallback(WBHttpCallbackInfo callbackInfo);
        public String httpGetProxyPathCallback();
        public void netStatisticsCallback(String url, String ip, int statistics);
        public void cacheManagerNetworkState(int type);
    }

    /**
     * Each construction enters loadLibrariesOnce. After one success it returns at once; after a
     * failure it tries the full load again.
     */
    public WBCacheManager() {
        loadLibrariesOnce();
    }

    public void initHttpCallback(HttpCallbackInterface httpCallbackInterface) {
        mStaticHttpCallbackInterface = httpCallbackInterface;
    }

    public static void httpRequestCallback(WBHttpCallbackInfo callbackInfo) {
        if (mStaticHttpCallbackInterface == null) return;
        mStaticHttpCallbackInterface.httpRequestCallback(callbackInfo);
    }

    public static void httpResponseCallback(WBHttpCallbackInfo callbackInfo) {
        if (mStaticHttpCallbackInterface == null) return;
        mStaticHttpCallbackInterface.httpResponseCallback(callbackInfo);
    }

    /**
     * Returns null both when no callback is set and when the callback itself returns null, so a
     * caller cannot tell the two apart.
     */
    public static String httpGetProxyCallback() {
        if (mStaticHttpCallbackInterface == null) return null;
        return mStaticHttpCallbackInterface.httpGetProxyPathCallback();
    }

    public static void cacheManagerNetworkState(int type) {
        if (mStaticHttpCallbackInterface == null) return;
        mStaticHttpCallbackInterface.cacheManagerNetworkState(type);
    }

    public static void cacheManagerNetStatistics(String url, String ip, int statistics) {
        if (mStaticHttpCallbackInterface == null) return;
        mStaticHttpCallbackInterface.netStatisticsCallback(url, ip, statistics);
    }


    /**
     * The class lock makes concurrent first callers run the load one at a time, and the flag check
     * makes later calls cheap. Both paths load the libraries in the same fixed order. Only an
     * UnsatisfiedLinkError triggers the fallback, which needs ContextHolder.sContext; if that is
     * null the error is logged and the flag stays false.
     */
    public static void loadLibrariesOnce() {
        synchronized (WBCacheManager.class) {
            if (!mIsLibLoaded) {
                try {
                    System.loadLibrary("mmcrypto");
                    System.loadLibrary("mmssl");
                    System.loadLibrary("ijkffmpeg");
                    System.loadLibrary("ijkvodsdl");
                    System.loadLibrary("cache");
                    mIsLibLoaded = true;
                } catch (UnsatisfiedLinkError e) {
                    // Fall back to loading the libraries through the application context
                    try {
                        if(ContextHolder.sContext!=null){
                            PlayerControllerHelper.loadLibrary(ContextHolder.sContext, "mmcrypto");
                            PlayerControllerHelper.loadLibrary(ContextHolder.sContext, "mmssl");
                            PlayerControllerHelper.loadLibrary(ContextHolder.sContext, "ijkffmpeg");
                            PlayerControllerHelper.loadLibrary(ContextHolder.sContext, "ijkvodsdl");
                            PlayerControllerHelper.loadLibrary(ContextHolder.sContext, "cache");
                            mIsLibLoaded = true;
                        }else{
                            MDLog.printErrStackTrace("Player", e);
                        }
                    } catch (Throwable th) {
                        // Any failure in the fallback, including one from a library midway
                        // through, leaves the flag false, so every wrapper keeps returning its
                        // fallback value.
                        MDLog.printErrStackTrace("Player", th);
                        mIsLibLoaded = false;
                    }
                }
            }
        }
        return;
    }

    /**
     * A null path or unloaded libraries make this a silent no-op that leaves mConfigPath
     * unchanged, so listCaches stays inert.
     */
    public void createCacheManager(String pathName) {
        if(pathName != null && mIsLibLoaded) {
            mConfigPath = pathName;
            nativeCreateCacheManager(pathName);
        }
    }

    /**
     * Returns 0 when either argument is null or the libraries are not loaded. Otherwise the native
     * result is passed through unchanged.
     */
    public int checkCacheExist(String url, String key) {
        if(url != null && key != null && mIsLibLoaded) {
            return nativeCheckCacheExist(url, key);
        }
        return 0;
    }

    /**
     * Only url is checked, so key, uid, dashCacheKey and contextKey may reach the native call as
     * null. Returns -1 when nothing is sent to native code.
     */
    public int createNewCacheTask(String url, String key, String uid, long cacheMaxNum, long cacheSize, String dashCacheKey, String contextKey) {
        if(url != null && mIsLibLoaded) {
            return nativeCreateNewCacheTask(url, key, uid, cacheMaxNum, cacheSize, dashCacheKey, contextKey);
        }
        return -1;
    }

    /**
     * Uses the same checks and -1 fallback as the overload above, but calls a separate native
     * entry that also takes preloadMilliSeconds.
     */
    public int createNewCacheTask(String url, String key, String uid, long cacheMaxNum, long cacheSize, String dashCacheKey, String contextKey, long preloadMilliSeconds) {
        if(url != null && mIsLibLoaded) {
            return nativeCreateNewCacheTaskWithPreloadMilliSeconds(url, key, uid, cacheMaxNum, cacheSize, dashCacheKey, contextKey, preloadMilliSeconds);
        }
        return -1;
    }

    /**
     * A result of -1 here means the libraries are not loaded; any other value comes from the
     * native call.
     */
    public int clearAllTask() {
        if (!mIsLibLoaded) {
            return -1;
        }
        return nativeClearAllTask();
    }

    public void destroyCacheManager() {
        if (!mIsLibLoaded) {
            return;
        }
        nativeDestroyCacheManager();
    }

    public void destroyCacheTask(int id, String url) {
        if (!mIsLibLoaded) {
            return;
        }
        nativeDestroyCacheTask(id, url);
    }

    /**
     * Returns -1 for a null key or unloaded libraries; otherwise the native result.
     */
    public int checkCacheType(String fileKey) {
        if (fileKey != null && mIsLibLoaded) {
            return nativeCheckCacheType(fileKey);
        }
        return -1;
    }

    /**
     * Only the key is checked, so a null value is passed to native code as is.
     */
    public void setHttpOptions(String key, String value) {
        if(key != null && mIsLibLoaded) {
            nativeSetHttpOptions(key, value);
        }
    }

    /**
     * The int value goes to nativeSetHttpOptionsLong unchanged, and a null key makes the call a
     * no-op.
     */
    public void setHttpOptionsLong(String key, int value) {
        if(key != null && mIsLibLoaded) {
            nativeSetHttpOptionsLong(key, value);
        }
    }

    /**
     * Ignores zero and negative sizes; setCacheLimit(0), for example, sends nothing, so the native
     * limit is never set to zero or less through this method.
     */
    public void setCacheLimit(long size) {
        if(size > 0 && mIsLibLoaded) {
            nativeSetCacheLimit(size);
        }
    }

    /**
     * Uses the path from the last createCacheManager call that reached native code. Before that,
     * mConfigPath is null and nothing happens.
     */
    public void listCaches() {
        if (!mIsLibLoaded) {
            return;
        }
        if(mConfigPath != null) {
            nativeListCaches(mConfigPath);
        }
    }

    public void clearExipredCache() {
        if (!mIsLibLoaded) {
            return;
        }
        nativeClearExpiredCache();
    }

    private native void nativeSetHttpOptions(String key, String value);

    private native void nativeSetHttpOptionsLong(String key, int value);

    private native void nativeCreateCacheManager(String path);

    /**
     * Public natives like this one skip the mIsLibLoaded guard, so calling them before a
     * successful load throws UnsatisfiedLinkError.
     */
    public native int nativeCheckCacheExist(String url, String key);

    private native int nativeCreateNewCacheTask(String url, String key, String uid, long cacheMaxNum, long cacheSize, String dashCacheKey, String contextKey);

    private native int nativeCreateNewCacheTaskWithPreloadMilliSeconds(String url, String key, String uid, long cacheMaxNum, long cacheSize, String dashCacheKey, String contextKey, long preloadMilliSeconds);

    private native int nativeClearAllTask();

    private native void nativeDestroyCacheManager();

    private native void nativeDestroyCacheTask(int id, String url);

    private native int nativeCheckCacheType(String fileKey);

    public native void nativeClearExpiredCache();

    public native void nativeListCaches(String path);

    public native void nativeClearExpiredCacheWithPath(String path);

    public native void nativeSetCacheLimit(long size);

}

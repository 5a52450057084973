/*
 * Holds the splash-ad configuration in a static field, fetches newer versions from the server,
 * caches each banner's image, video and footer files on disk, and picks the banner to show at
 * startup. requestAd fetches the config and, on a worker thread, either adopts it, ignores a
 * version that is not newer, or carries over show state and copies unchanged files before deleting
 * the old version directory. Files live under adCache/v_<version>/ and are named by the MD5 of
 * their URL. selectBanner returns the first eligible banner whose files are present, and markShown
 * and the report methods record each display.
 */
package com.tellavo.zao.ui.splash.cache;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.http.HttpClientFactory;
import com.tellavo.zao.http.SessionInterceptor;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.ui.splash.api.SplashApi;
import com.tellavo.zao.ui.splash.model.BannerItem;
import com.tellavo.zao.ui.splash.model.ClickAction;
import com.tellavo.zao.ui.splash.model.ShowAction;
import com.tellavo.zao.ui.splash.model.SplashConfig;
import com.tellavo.zao.util.FileUtils;
import com.tellavo.zao.util.Md5Utils;
import com.tellavo.zao.util.ViewUtils;
import com.google.gson.Gson;
import com.mm.util.thread.Scheduler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdManager {

  private static final String TAG = "ZAO_AD";

  /**
   * Wall-clock millis when the last request started; reset to zero on failure so the next
   * requestAd is not throttled.
   */
  private static volatile long lastRequestTime;
  /**
   * True while a config request is in flight, so that overlapping requestAd calls return at once;
   * it is cleared on both success and failure.
   */
  private static volatile boolean requesting;
  /**
   * True while a downloadMissingResources pass is queued or running, so a second call returns
   * without starting another pass.
   */
  private static volatile boolean resourcesDownloading;
  /**
   * Built on first use for tracking posts: this one adds SessionInterceptor for actions with
   * needLogin 1, and plainClient adds no extra interceptor.
   */
  private static OkHttpClient interceptorClient;
  private static OkHttpClient plainClient;
  /**
   * Current config, read by the request callback, the download pass and selectBanner; it is
   * replaced as a whole when a newer version arrives, and markShown edits its items' show state.
   */
  private static SplashConfig config;

  public static void requestAd() {
    if (requesting) {
      return;
    }
    requesting = true;

    // A request within 10 seconds of the last one is dropped; because of abs(), a clock moved back
    // by less than 10 seconds also drops it.
    if (Math.abs(System.currentTimeMillis() - lastRequestTime) < 10 * 1000) {
      requesting = false;
      return;
    }
    lastRequestTime = System.currentTimeMillis();

    int heightAd = ViewUtils.dpToPx(88.0F);
    int width = ViewUtils.getScreenWidth();
    int height = ViewUtils.getScreenHeight() - heightAd;

    Flowable<ApiResult<SplashConfig>> request = ApiClient.create(SplashApi.class)
        .fetchWelcomeBanner(width, height);

    ApiClient.subscribe(request, new BaseSubscriber<ApiResult<SplashConfig>>(null) {
      @Override
      protected void onSuccess(final ApiResult<SplashConfig> result) {
        requesting = false;
        // Responses with no data, no banner list or version 0 are rejected, so version 0 never
        // becomes the cached version from the network.
        if (result == null || result.getData() == null || result.getData().banners == null
            || result.getData().version == 0) {
          MDLog.i(TAG, "ad response error");
          return;
        }
        MDLog.i(TAG, "request ad success : %s", new Gson().toJson(result));

        // The merge and the file copying run on a Scheduler worker. The class lock serialises this
        // work with saveConfig, restoreConfig and markShown, which are static synchronized on the
        // same monitor.
        Scheduler.execute(2, new Runnable() {
          @Override
          public void run() {
            synchronized (AdManager.class) {
              // With no config in memory, the response is adopted as it is, with no show state
              // merged in.
              if (config == null) {
                config = result.getData();
                if (config != null) {
                  MDLog.i(TAG, "FIRST DOWNLOAD AD VERSION %d", config.version);
                  downloadMissingResources();
                  saveConfig();
                }
              } else if (result.getData().version < config.version) {
                MDLog.e(TAG, "DOWNLOAD AD VERSION %d < CACHED AD VERSION %d", result.getData().version,
                    config.version);
              } else if (result.getData().version == config.version) {
                MDLog.e(TAG, "DOWNLOAD AD VERSION %d = CACHED AD VERSION %d", result.getData().version,
                    config.version);
              } else if (result.getData().version > config.version) {
                MDLog.i(TAG, "DOWNLOAD AD VERSION %d > CACHED AD VERSION %d", result.getData().version,
                    config.version);

                int cachedVer = config.version;
                int downloadedVer = result.getData().version;
                // Every cached banner is compared with every new one. A matching bannerId carries
                // over the show history, and each equal URL has its file copied into the new
                // version directory so it is not downloaded again.
                for (BannerItem cachedItem : config.banners) {
                  for (BannerItem downloadItem : result.getData().banners) {
                    if (TextUtils.equals(cachedItem.bannerId, downloadItem.bannerId)) {
                      downloadItem.hasShown = cachedItem.hasShown;
                      downloadItem.lastShownTime = cachedItem.lastShownTime;
                    }
                    if (TextUtils.equals(cachedItem.imgUrl, downloadItem.imgUrl)) {
                      migrateResource(cachedVer, downloadedVer, cachedItem.imgUrl);
                    }
                    if (TextUtils.equals(cachedItem.footUrl, downloadItem.footUrl)) {
                      migrateResource(cachedVer, downloadedVer, cachedItem.footUrl);
                    }
                    if (TextUtils.equals(cachedItem.videoUrl, downloadItem.videoUrl)) {
                      migrateResource(cachedVer, downloadedVer, cachedItem.videoUrl);
                    }
                  }
                }

                // The new config must be in place before downloadMissingResources reads it and
                // saveConfig writes it, and the old directory is removed only after the copies
                // above.
                config = result.getData();
                downloadMissingResources();
                saveConfig();

                // getVersionDir creates the directory if it is missing, so exists() holds here and
                // the log depends only on deleteRecursively.
                File cachedVerDir = getVersionDir(cachedVer);
                if (cachedVerDir.exists() && FileUtils.deleteRecursively(cachedVerDir)) {
                  MDLog.i(TAG, "delete %s", cachedVerDir.getAbsolutePath());
                }
              }
            }
          }
        });
      }

      @Override
      protected void onFailure(int code, String message, DialogInfo dialogInfo) {
        requesting = false;
        // Resetting the timestamp lets the next requestAd retry at once instead of waiting out the
        // 10-second throttle.
        lastRequestTime = 0;
        MDLog.e(TAG, "request ad failed : %d %s", code, message);
      }
    });
  }

  /**
   * Copies the file for srcUrl between two version directories under the same MD5 name; a copy
   * error is only logged.
   */
  private static void migrateResource(int cachedVerCode, int downloadedVerCode, String srcUrl) {
    if (TextUtils.isEmpty(srcUrl)) {
      return;
    }
    File src = new File(getVersionDir(cachedVerCode), Md5Utils.md5(srcUrl));
    File dst = new File(getVersionDir(downloadedVerCode), Md5Utils.md5(srcUrl));
    try {
      FileUtils.copyFile(src, dst);
      MDLog.i(TAG, "migrate ad resource \n%s \n%s", src.getAbsolutePath(), dst.getAbsolutePath());
    } catch (Exception e) {
      MDLog.printErrStackTrace(TAG, e);
    }
  }

  /**
   * Starts one background pass that downloads every missing video, image and footer file of the
   * current config.
   */
  public static void downloadMissingResources() {
    if (resourcesDownloading) {
      return;
    }
    resourcesDownloading = true;

    Scheduler.execute(2, new Runnable() {
      @Override
      public void run() {
        SplashConfig conf = config;
        if (conf != null) {
          for (BannerItem item : conf.banners) {
            // Stops early if config was replaced during the pass, since the remaining files would
            // land in an old version directory.
            if (conf != config) {
              break;
            }
            if (!TextUtils.isEmpty(item.videoUrl) && !AdManager
                .hasCachedFile(conf.version, item.videoUrl)) {
              AdManager.downloadResource(conf.version, item.videoUrl);
            }
            if (!TextUtils.isEmpty(item.imgUrl) && !AdManager
                .hasCachedFile(conf.version, item.imgUrl)) {
              AdManager.downloadResource(conf.version, item.imgUrl);
            }
            if (!TextUtils.isEmpty(item.footUrl) && !AdManager
                .hasCachedFile(conf.version, item.footUrl)) {
              AdManager.downloadResource(conf.version, item.footUrl);
            }
          }
        }
        // Clears the flag before the check, so that a config replaced during the pass gets a fresh
        // pass; any call made during this pass had returned early because of the flag.
        resourcesDownloading = false;
        if (conf != config) {
          downloadMissingResources();
        }
      }
    });
  }

  private static boolean hasCachedFile(int version, String url) {
    File cache = new File(getVersionDir(version), Md5Utils.md5(url));
    if (cache.exists()) {
      return true;
    }
    return false;
  }

  /**
   * A banner is ready only if every non-empty URL has its cached file and at least one URL is set,
   * so a banner with no media is never ready.
   */
  private static boolean isResourceReady(int version, BannerItem item) {
    if (!TextUtils.isEmpty(item.footUrl) && !hasCachedFile(version, item.footUrl)) {
      return false;
    }
    if (!TextUtils.isEmpty(item.videoUrl) && !hasCachedFile(version, item.videoUrl)) {
      return false;
    }
    if (!TextUtils.isEmpty(item.imgUrl) && !hasCachedFile(version, item.imgUrl)) {
      return false;
    }
    return !TextUtils.isEmpty(item.footUrl) || !TextUtils.isEmpty(item.videoUrl)
        || !TextUtils.isEmpty(item.imgUrl);
  }

  /**
   * Returns the path the file would have under the current version, whether or not it exists, or
   * null when no config is loaded.
   */
  public static File getCachedFile(String url) {
    SplashConfig conf = config;
    if (conf == null) {
      return null;
    }
    File file = new File(getVersionDir(conf.version), Md5Utils.md5(url));
    return file;
  }

  /**
   * Downloads into adCache/temp first and copies to the version directory only on success, so a
   * partial download never appears under the final name that hasCachedFile checks.
   */
  public static void downloadResource(int version, String url) {
    File tempDir = getTempDir();
    String urlMd5 = Md5Utils.md5(url);
    File tmp = new File(tempDir, urlMd5);
    try {
      boolean result = AdDownloader.getInstance().downloadFile(tmp.getPath(), url);
      if (result) {
        File dst = new File(getVersionDir(version), Md5Utils.md5(url));
        FileUtils.copyFile(tmp, dst);
        MDLog.i(TAG, "AD RESOURCE download(%d, %s) to %s", version, url, dst.getAbsolutePath());
        tmp.delete();
      }
    } catch (Throwable e) {
      MDLog.e(TAG, "AD RESOURCE download(%d, %s) failed", version, url);
      MDLog.printErrStackTrace(TAG, e);
    }
  }

  /**
   * Stamps the first banner with the same bannerId with the current Unix second and saves on a
   * worker thread; saveConfig waits for the class lock this method holds.
   */
  public static synchronized void markShown(final BannerItem bannerItem) {
    if (config == null || config.banners == null) {
      return;
    }
    for (BannerItem item : config.banners) {
      if (TextUtils.equals(item.bannerId, bannerItem.bannerId)) {
        item.hasShown = true;
        item.lastShownTime = System.currentTimeMillis() / 1000;
        Scheduler.execute(1, new Runnable() {
          @Override
          public void run() {
            saveConfig();
          }
        });
        break;
      }
    }
  }

  public static BannerItem selectBanner() {
    // restoreConfig reads the disk only when nothing usable is in memory, so a cold start can
    // choose from the last saved config before any request completes.
    restoreConfig();

    if (config == null || config.banners == null) {
      return null;
    }

    // Banners are checked in list order, and the first eligible one is returned.
    for (BannerItem item : config.banners) {
      long now = System.currentTimeMillis() / 1000;
      MDLog.i(TAG, "AD(%s) CHECK", item.bannerId);
      // Times are in Unix seconds and both bounds are exclusive: with startTime 100 and endTime
      // 200, a now of 100 or 200 is skipped.
      if (now > item.startTime && now < item.endTime) {
        MDLog.i(TAG, "AD(%s) SHOW TIME %d IN (%d, %d)", item.bannerId, now, item.startTime, item.endTime);
        // An unseen banner is shown once its files are ready. A seen one must wait more than
        // interval seconds: with interval 3600 and lastShownTime 1000, it is shown again from
        // 4601.
        if (item.hasShown == false) {
          MDLog.i(TAG, "AD(%s) FIRST SHOW", item.bannerId);
          if (isResourceReady(config.version, item)) {
            MDLog.i(TAG, "AD(%s) DOWNLOADED, SHOW", item.bannerId);
            return item;
          } else {
            MDLog.e(TAG, "AD(%s) NOT DOWNLOADED, NOT SHOW", item.bannerId);
          }
        } else if (Math.abs((System.currentTimeMillis() / 1000) - item.lastShownTime) > item.interval) {
          MDLog.i(TAG, "AD(%s) REPEAT SHOW AFTER INTERVAL(%d)", item.bannerId, item.interval);
          if (isResourceReady(config.version, item)) {
            MDLog.i(TAG, "AD(%s) DOWNLOADED, SHOW", item.bannerId);
            MDLog.i(TAG, "");
            return item;
          } else {
            MDLog.e(TAG, "AD(%s) NOT DOWNLOADED, NOT SHOW", item.bannerId);
          }
        } else {
          MDLog.e(TAG, "AD(%s) NOT REPEAT SHOW BEFORE INTERVAL(%d)", item.bannerId, item.interval);
        }
      } else {
        MDLog.e(TAG, "AD(%s) SHOW TIME %d NOT IN (%d, %d)", item.bannerId, now, item.startTime, item.endTime);
      }
    }

    return null;
  }

  /**
   * Sends one tracking post per action that has a non-empty URL; a null list and entries without a
   * URL are skipped.
   */
  public static void reportShows(List<ShowAction> actions) {
    if (actions != null) {
      for (ShowAction action : actions) {
        if (!TextUtils.isEmpty(action.url)) {
          sendLog(action.needLogin, action.url, action.params);
        }
      }
    }
  }

  /**
   * Works the same way as reportShows, for click actions.
   */
  public static void reportClicks(List<ClickAction> actions) {
    if (actions != null) {
      for (ClickAction action : actions) {
        if (!TextUtils.isEmpty(action.url)) {
          sendLog(action.needLogin, action.url, action.params);
        }
      }
    }
  }

  /**
   * getTempDir, getConfigFile and getVersionDir all build on adCache in the app's files directory,
   * and each call creates any missing folders.
   */
  private static File getTempDir() {
    File root = new File(AppDirs.getApplication().getFilesDir(),
        "adCache");
    if (!root.exists()) {
      root.mkdirs();
    }
    File tmp = new File(root, "temp");
    if (!tmp.exists()) {
      tmp.mkdirs();
    }
    return tmp;
  }

  private static File getConfigFile() {
    File root = new File(AppDirs.getApplication().getFilesDir(),
        "adCache");
    if (!root.exists()) {
      root.mkdirs();
    }
    return new File(root, "ad_info.json");
  }

  private static File getVersionDir(int version) {
    File root = new File(AppDirs.getApplication().getFilesDir(),
        "adCache");
    if (!root.exists()) {
      root.mkdirs();
    }
    File adDir = new File(root, "v_" + version);
    if (!adDir.exists()) {
      adDir.mkdirs();
    }
    return adDir;
  }

  /**
   * Loads the saved JSON only when there is no config or it has no banner list. A parsed result is
   * adopted only if config is still null, and read or parse errors are logged and ignored.
   */
  public synchronized static void restoreConfig() {
    if (config == null || config.banners == null) {
      try {
        File configFile = getConfigFile();
        if (!configFile.exists()) {
          return;
        }
        byte[] configBytes = FileUtils.readBytes(configFile);
        String configText = new String(configBytes);
        if (!TextUtils.isEmpty(configText)) {
          SplashConfig temp = new Gson().fromJson(configText, SplashConfig.class);
          if (temp != null && config == null) {
            config = temp;
            MDLog.i(TAG, "RESOTRE AD VERSION %d", config.version);
          }
        }
      } catch (Throwable e) {
        MDLog.printErrStackTrace(TAG, e);
      }
    }
  }

  /**
   * Serialises the whole config, including the local show-state fields, into ad_info.json.
   */
  public synchronized static void saveConfig() {
    if (config == null) {
      return;
    }
    String configText = new Gson().toJson(config);
    if (!TextUtils.isEmpty(configText)) {
      FileUtils.writeBytes(configText.getBytes(), getConfigFile());
      MDLog.i(TAG, "SAVE AD VERSION %d", config.version);
    }
  }

  private static void sendLog(int needLogin, final String url, Map<String, String> params) {

    OkHttpClient client = null;
    // needLogin 1 selects the client with SessionInterceptor and any other value selects the plain
    // client; each client is built once and reused.
    if (needLogin == 1) {
      if (interceptorClient == null) {
        OkHttpClient.Builder builder = HttpClientFactory.newClientBuilder();
        builder.addInterceptor(new SessionInterceptor());
        interceptorClient = builder.build();
      }
      client = interceptorClient;
    } else {
      if (plainClient == null) {
        OkHttpClient.Builder builder = HttpClientFactory.newClientBuilder();
        plainClient = builder.build();
      }
      client = plainClient;
    }

    // Params are sent as a form body; with no params, the POST carries an empty form.
    FormBody.Builder formBodyBuilder = new FormBody.Builder();
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        formBodyBuilder.add(entry.getKey(), entry.getValue());
      }
    }

    // The User-Agent header is replaced with the value of AccountManager's getPhone.
    Request request = new Request.Builder()
        .url(url)
        .removeHeader("User-Agent")
        .addHeader("User-Agent", AccountManager.getInstance().getPhone())
        .post(formBodyBuilder.build())
        .build();

    // The post is asynchronous and its outcome is only logged; failures are not retried.
    client.newCall(request).enqueue(new Callback() {

      @Override
      public void onFailure(Call call, IOException e) {
        MDLog.e(TAG, "AD LOG onFailure : [%s]", url);
      }

      @Override
      public void onResponse(Call call, Response response) {
        ResponseBody body = null;
        if (response != null) {
          body = response.body();
        }
        try {
          // body.string() reads the whole response and closes the body.
          MDLog.i(TAG, "AD LOG onResponse : [%s] <-- %s", url, body != null ? body.string() : null);
        } catch (IOException e) {
          MDLog.printErrStackTrace(TAG, e);
        }
      }
    });
  }
}

/*
 * Static entry point for the player: init sets up shared helpers and applies the player config
 * cached in SpHelper, then schedules a server fetch that replaces and stores the config only when
 * it differs. init also creates, once, a CacheManager whose network-change callback clears and
 * re-fetches location info for stats while reporting is enabled. The package-private statics
 * (remoteConfig, userAgent, bufferSize) are shared state read elsewhere in this package; VideoView
 * reads the hardware-decode flag from remoteConfig. getProxy hands out one shared preloader, while
 * createPlayer makes a new player on each call.
 */
package com.mm.player;

import android.content.Context;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.mm.common.AppInfo;
import com.mm.common.SpHelper;
import com.mm.util.NetworkUtil;
import com.mm.common.app.AppContextHolder;
import com.mm.util.thread.Scheduler;
import com.mm.common.ui.ToastUtils;
import com.mm.player.analytics.VodStatsReporter;
import com.mm.player.analytics.VodStatsUploader;
import com.mm.player.cache.CacheManager;
import com.mm.player.config.LocationInfo;
import com.mm.player.config.RemoteConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * API 1. init and get configure from server
 * API 2. play
 * API 3. report analytics info to server
 */
public class PlayerManager {
    static String appId;
    static boolean debugEnabled;

    static String userAgent;
    static int bufferSize = 1024;
    /**
     * Holds default values until init parses a config string into it; later parses overwrite it in
     * place.
     */
    static RemoteConfig remoteConfig = new RemoteConfig();
    private static CacheManager cacheManager;
    public static String packageName;
    /** Folder of the preloader's cache; empty means <external storage>/ijkCache. */
    public static String cachePath;

    /**
     * The cached config is parsed before anything is scheduled, so players created right after
     * init already see the last stored settings; the server result is applied later, if at all.
     */
    public static void init(Context context, String appPackageName) {
        packageName = appPackageName;
        ToastUtils.init(context);
        AppContextHolder.init(context);
        AppInfo.setPackageName(appPackageName);
        AppInfo.setVersion("1.2.3", 4012);
        // An empty string is the default when nothing has been cached yet.
        final String config = SpHelper.getString("player_config", "");
        MDLog.i("CosmosPlayer", "player_config is : " + config);
        remoteConfig.parse(config);
        VodStatsReporter.statisticsEnabled = remoteConfig.getStatsConfig();
        initIpInfo(context);
        // Compares the server result against the cached string captured above, so an unchanged
        // config is neither re-parsed nor written back to storage.
        Scheduler.schedule(2, new Runnable() {
            @Override
            public void run() {
                try {
                    String data = new VodStatsUploader().request("playerConfig", new HashMap(3));
                    MDLog.i("Cosmos-API", "getConfig result: %s", data);
                    // Expects {"data":{"config":...}}. A missing config gives an empty string,
                    // while a missing data object throws; the exception is logged and the cached
                    // config stays in effect.
                    final String playerConfig = new JSONObject(data).getJSONObject("data").optString("config");
                    MDLog.i("CosmosPlayer", "player_config is : " + playerConfig);
                    if (!TextUtils.equals(config, playerConfig)) {
                        remoteConfig.parse(playerConfig);
                        VodStatsReporter.statisticsEnabled = remoteConfig.getStatsConfig();
                        SpHelper.putString("player_config", playerConfig);
                    }
                } catch (Exception e) {
                    MDLog.printErrStackTrace("CosmosPlayer", e);
                }
            }
        });
    }

    /**
     * Only the first call creates the CacheManager and its callback; later calls, and the Context
     * they pass, are ignored.
     */
    private static void initIpInfo(Context context) {
        if (null == cacheManager) {
            cacheManager = new CacheManager(context);
            cacheManager.callback = new CacheManager.NetworkCallback() {
                @Override
                public void onNetworkChanged() {
                    // While reporting is disabled, the location stored in VodStatsReporter is left
                    // untouched.
                    if (!VodStatsReporter.enabled) {
                        return;
                    }

                    boolean network = NetworkUtil.isConnected();
                    // The location is cleared before the lookup, so the value from the previous
                    // network is not reported while the request is pending; without a connection
                    // it stays null.
                    VodStatsReporter.setLocationInfo((LocationInfo) null);
                    if (network) {
                        Scheduler.schedule(2, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String ipInfo = new VodStatsUploader().request("ipInfo", null);
                                    String data = new JSONObject(ipInfo).optString("data");
                                    MDLog.i("CosmosPlayer", "player ip info is : " + data);
                                    // If the inner JSON parse fails, a new LocationInfo is still
                                    // published, with none of its fields taken from the response.
                                    if (!TextUtils.isEmpty(data)) {
                                        LocationInfo info = new LocationInfo();
                                        if (!TextUtils.isEmpty(data)) {
                                            try {
                                                JSONObject json = new JSONObject(data);
                                                info.city = json.optString("city", "");
                                                info.province = json.optString("province", "");
                                                info.isp = json.optString("isp", "");
                                                info.ip = json.optString("ip", "");
                                            } catch (Exception e) {
                                                MDLog.printErrStackTrace("CosmosPlayer", e);
                                            }
                                        }
                                        VodStatsReporter.setLocationInfo(info);
                                    }
                                } catch (Exception e) {
                                    MDLog.printErrStackTrace("CosmosPlayer", e);
                                }
                            }
                        });
                    }
                }
            };
        }
    }

    public static void setUserAgent(String userAgent) {
        PlayerManager.userAgent = userAgent;
    }

    public static void setBufferSize(int bufferSize) {
        PlayerManager.bufferSize = bufferSize;
    }


    /**
     * Holder class: the preloader is created on the first getProxy call, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static ProxyCache instance = new IjkMediaPreloader();
    }

    public  static ProxyCache getProxy() {
        return InstanceHolder.instance;
    }

    public static VideoPlayer createPlayer() {
        return new CosmosMediaPlayer();
    }

    /**
     * Controls VodStatsReporter.enabled, which gates the network-change lookup above; the
     * statisticsEnabled flag comes separately from the remote config.
     */
    public static void setEnabled(boolean enabled) {
        VodStatsReporter.enabled = enabled;
    }
}

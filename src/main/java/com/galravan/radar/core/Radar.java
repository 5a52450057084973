package com.galravan.radar.core;

import android.content.Context;

import com.galravan.radar.core.config.RadarConfig;
import com.galravan.radar.core.pagepath.PagePathManager;
import com.galravan.radar.core.util.LogUtil;

/**
 * Entry point of the monitoring kits. with() keeps the config and starts the kits the config
 * turns on: all of them when forceTurnOn, else only the ANR kit (type 3) when forceTurnOnANR.
 */
public class Radar {
    private static Context context;
    private static String userId;

    public static synchronized void with(RadarConfig config) {
        if (config == null || context != null) {
            return;
        }
        RadarConfig.setInstance(config);
        context = config.getApplication();
        PagePathManager.getInstance().init(config.getApplication());
        for (Kit kit : config.getKits()) {
            if (config.isForceTurnOn() || (config.isForceTurnOnANR() && kit.getType() == 3)) {
                LogUtil.log("start kit type %d", kit.getType());
                kit.start();
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}

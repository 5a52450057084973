/*
 * Reads the active network from the system connectivity service, reached through the application
 * that AppDirs returns, and reports whether that network is connected and whether it is Wi-Fi.
 */
package com.tellavo.zao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellavo.zao.core.AppDirs;

/**
 * Network state of the device, read from ConnectivityManager.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppDirs.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network, so both checks report offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /** "wifi", "mobile", or "none" when offline. */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any other connected type, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}

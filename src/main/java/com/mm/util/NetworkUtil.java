/*
 * Both checks go through activeNetwork, which gives null while no context is held, so before
 * AppContextHolder.init isConnected is false and the type is "none".
 */
package com.mm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mm.common.app.AppContextHolder;

/** Network state of the device, read through the context held by AppContextHolder. */
public class NetworkUtil {
    private static NetworkInfo activeNetwork() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /** "wifi", "mobile", "none", or the type name of another kind of network. */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // Connectivity is checked before the type, so a Wi-Fi network that is still connecting
        // reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Types other than Wi-Fi and mobile fall through to the name the system gives them.
        return info.getTypeName();
    }

    public static String getNetworkStatus() {
        return getNetworkType();
    }
}

/*
 * Static holder for the app key and version; until the setters run, the getters return null and 0.
 * setVersion sets name and code together.
 */
package com.mm.config;

/** The media SDK's app key and version, as MediaSdk.init records them. */
public final class SdkConfig {
    private static String appKey;
    private static String versionName;
    private static int versionCode;

    private SdkConfig() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setVersion(String name, int code) {
        versionName = name;
        versionCode = code;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}

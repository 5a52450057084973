package com.mm.common;

/** The host app's package and the SDK version, as the player SDK records them at init. */
public final class AppInfo {
    private static String packageName;
    private static String versionName;
    private static int versionCode;

    private AppInfo() {
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static void setVersion(String name, int code) {
        versionName = name;
        versionCode = code;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}

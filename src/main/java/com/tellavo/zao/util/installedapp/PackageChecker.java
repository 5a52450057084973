/*
 * Checks whether the two share target apps are installed by looking up their package names in
 * PackageManager.
 */
package com.tellavo.zao.util.installedapp;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the share target apps are installed.
 */
public class PackageChecker {

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false;
     * flags 0 asks for no extra info.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Reads device facts for the SDK: a cached IMEI gated on the phone-state permission, the SDK
 * level, and the manufacturer name. The manufacturer name is URL-encoded when it holds characters
 * outside printable ASCII. The IMEI lookup and hasPermission use the MOMManager context, so that
 * context must be set first.
 */
package com.talvetra.momomessage.utils;

import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.momomessage.MOMManager;

import java.net.URLEncoder;

/**
 * 设备工具类
 */
public class DeviceUtils {
    /**
     * Empty means not read yet. A denied or null read leaves it empty, so the lookup is retried on
     * each call.
     */
    private static String deviceId = "";

    /**
     * 获取IMEI号码，需要判断权限状态
     */
    public static String getIMEI(){
        if (TextUtils.isEmpty(DeviceUtils.deviceId)&&DeviceUtils.hasPermission("android.permission.READ_PHONE_STATE")) {
            DeviceUtils.deviceId = ((TelephonyManager) MOMManager.getContext().getSystemService("phone")).getDeviceId();
        }
        return DeviceUtils.deviceId;
    }

    /**
     * 判断是否有权限
     * @param permissionName
     * @return
     */
    public static boolean hasPermission(String permissionName) {
        // From API 23 on, permissions are granted at run time, so the system is asked, and 0 means
        // granted. Older levels grant at install, so true is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            return MOMManager.getContext().checkPermission(permissionName, Process.myPid(), Process.myUid()) == 0;
        }
        return true;
    }

    /**
     * 获取当前系统的SDK版本
     * @return
     */
    public static int getSDKVersion(){
        return Build.VERSION.SDK_INT;
    }

    private static String manufacturer;

    public static String getManufacturer() {
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }
        String name = Build.MANUFACTURER;
        if (TextUtils.isEmpty(name)) {
            // A fixed name stands in when the build reports none.
            name = "unknow manufacturer";
        }
        if (needEncode(name)) {
            return getUTF8String(name);
        }
        return name;
    }

    private static boolean needEncode(String cs) {
        if (!TextUtils.isEmpty(cs)) {
            char[] cArray = cs.toCharArray();
            for (char c : cArray) {
                // Control characters (0 to 31) and anything from 127 upward trigger encoding. For
                // example, a name with 'é' (233) becomes percent-encoded UTF-8.
                if (c <= 31 || c >= 127) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getUTF8String(String cs) {
        try {
            return URLEncoder.encode(cs, "UTF-8");
        } catch (Exception e) {
            // Returns a fixed name if encoding fails.
            return "momo";
        }
    }
}

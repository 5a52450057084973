/*
 * Gives a device id: the MD5 hex of the IMEI from DeviceUtils, or an empty string when no IMEI is
 * available.
 */
package com.talvetra.momomessage.utils;

import android.text.TextUtils;

public class BaseUtils {

    /**
     * 获取设备ID
     * @return
     */
    public static String getDeviceId() {
        String deviceSerial = DeviceUtils.getIMEI();
        if (!TextUtils.isEmpty(deviceSerial)){
            deviceSerial = StringUtils.md5(deviceSerial);
        } else {
            // Covers a null or empty IMEI, so callers never get null.
            deviceSerial = "";
        }
        return deviceSerial;
    }

}

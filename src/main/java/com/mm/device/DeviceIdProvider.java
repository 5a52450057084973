package com.mm.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** Gives a stable id for this device: the hex of ANDROID_ID, or a new random id when the system has none. */
public class DeviceIdProvider {

    private static String sFallbackId;

    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            synchronized (DeviceIdProvider.class) {
                if (sFallbackId == null) {
                    sFallbackId = UUID.randomUUID().toString().replace("-", "");
                }
                return sFallbackId;
            }
        }
        return androidId;
    }
}

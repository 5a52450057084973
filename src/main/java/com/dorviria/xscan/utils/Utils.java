package com.dorviria.xscan.utils;

import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.dorviria.xscan.app.MAppContext;

import java.io.Closeable;

public final class Utils {

    private Utils() {
    }

    /** Closes a stream, ignoring null and errors on close. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
                // nothing to do on a failed close
            }
        }
    }

    /** Base64 text of the bytes (no line breaks), or "" for null. */
    public static String byte2Base64(byte[] bytes) {
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The device's Android id. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(MAppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** The Android SDK level of the device. */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}

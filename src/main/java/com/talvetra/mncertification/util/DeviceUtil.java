package com.talvetra.mncertification.util;

import android.content.res.Resources;

/** Facts about the device's screen. */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** Whether the system gives the screen a status bar (it has a height for one). */
    public static boolean hasStatusBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 && res.getDimensionPixelSize(id) > 0;
    }
}

/*
 * Static helpers for screen size, dp conversion and resource colours; metrics come from
 * Resources.getSystem(), so no Context is needed.
 */
package com.tellavo.zao.util;

import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.tellavo.zao.core.AppDirs;

/**
 * Screen size, dp conversion and colours of the app's resources.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppDirs.getApplication(), colorRes);
    }
}

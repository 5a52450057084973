/*
 * Reads dimensions, colours and strings from the given context's resources, and converts dp to
 * pixels using the screen density.
 */
package com.dorviria.xscan.utils;

import android.content.Context;

/** Resource look-ups of the scan SDK's views. */
public final class MUIUtils {

    private MUIUtils() {
    }

    public static int getDimensionPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /** dp to pixels. */
    public static int getPixels(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, so 28 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

package com.tellavo.zao.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder colours for pictures not loaded yet: one of a fixed palette, picked by a key (a
 * user or item id) so the same key always gets the same colour.
 */
public class PlaceholderColors {

    private static final int[] PALETTE = {
            0xFFF6C1B4, 0xFFF9D7A1, 0xFFC9E4B4, 0xFFB4DCE4, 0xFFB9C4EC, 0xFFD9BDEB,
            0xFFEBBDD3, 0xFFD5D5D5
    };

    public static int pickColor(String key) {
        int hash = key == null ? 0 : key.hashCode();
        return PALETTE[Math.abs(hash % PALETTE.length)];
    }

    public static Drawable getPlaceholderDrawable(String key) {
        return new ColorDrawable(pickColor(key));
    }

    public static int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }
}

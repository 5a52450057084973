/*
 * Builds solid-color rectangular GradientDrawable backgrounds, with either all four corners
 * rounded or only the bottom two rounded.
 */
package com.tellavo.zao.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    public static Drawable createRoundedDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createBottomRoundedDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The array holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
        // in that order, so the leading zeros keep the top corners square.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        return drawable;
    }

}

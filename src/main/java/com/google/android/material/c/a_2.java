package com.google.android.material.c;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.h.b_2;

/**
 * Helper class for Material Design colors.
 */
public class a_2 {

    public static int a(View view, int attr) {
        return b_2.a(view, attr).data;
    }

    /**
     * When the lookup gives null, fallbackAttr itself is returned as the color value.
     */
    public static int a(
        View view, int attr, int fallbackAttr) {
        return a(view.getContext(), attr, fallbackAttr);
    }

    public static int a(Context context, int attr, int fallbackAttr) {
        TypedValue typedValue = b_2.b(context, attr);
        if (typedValue != null) {
            return typedValue.data;
        } else {
            return fallbackAttr;
        }
    }

    /**
     * Returns a new composite color computed from a {@code backgroundColor}, a {@code
     * foregroundColor}, and an alpha factor to apply to the foreground color.
     */
    public static int a(
        int backgroundColor,
        int foregroundColor,
        float alphaFactor) {
        int foregroundAlpha = Math.round(Color.alpha(foregroundColor) * alphaFactor);
        int scaledBackgroundColor = ColorUtils.setAlphaComponent(foregroundColor, foregroundAlpha);
        return a(backgroundColor, scaledBackgroundColor);
    }

    /**
     * Returns a composite computed from the specified {@code foregroundColor} and the {@code
     * backgroundColor}.
     */
    public static int a(int backgroundColor, int foregroundColor) {
        // ColorUtils takes the foreground first, so the arguments are swapped from this method's
        // order.
        return ColorUtils.compositeColors(foregroundColor, backgroundColor);
    }
}

/*
 * Adjusts the status bar: colors it with a darkening factor, makes it transparent with the layout
 * drawn beneath it, and pads a chosen view down by the status bar's height. The height is read
 * once from the system "status_bar_height" dimen and cached in a static field. On API 19 and 20
 * transparency comes from the translucent-status window flag; on API 21 and up that flag is
 * cleared and a transparent color is set instead.
 */
package com.tellavo.zao.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置工具类
 */
public class StatusBarUtil {
    /**
     * -404 is only a marker for "not computed yet"; the first call to getStatusBarHeight replaces
     * it.
     */
    private static int statusBarHeight = -404;

    public static void setStatusBarColor(Activity activity, int color) {
        // The default 112 darkens each channel to about 56% of its value, since 1 - 112/255 ≈
        // 0.561.
        setStatusBarColor2(activity, color, 112);
    }

    public static void setStatusBarColor2(Activity activity, int color, int alpha) {
        if (supportsTransparentStatusBar()) {
            try {
                // The system bar background flag must be set and the translucent flag cleared for
                // setStatusBarColor to take effect.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().setStatusBarColor(applyAlpha(color, alpha));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean supportsTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 获取状态栏的高度(一般都是 25dp, 但是会改变.)
     *
     * @return 像素高度
     */
    public static int getStatusBarHeight(Context context) {
        // 避免重复计算
        if (statusBarHeight != -404) {
            return statusBarHeight;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = context.getResources().getDimensionPixelSize(resourceId);
        // 如果为0，则使用系统默认的状态栏高度.
        if (height == 0) {
            // Fallback of 25dp in pixels; for example, at a density of 3.0 this is 75.
            height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    25f, context.getResources().getDisplayMetrics()));
        }
        // Caches the result, so later calls return it without touching resources, even for a
        // different context.
        return statusBarHeight = height;
    }

    /**
     * 状态栏透明
     *
     * @param activity activity
     * @param pad      状态栏下啦padding的view id
     */
    public static void setTranslucentStatusBar(Activity activity, int pad) {
        //4.4以上系统状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //布局延伸到状态栏下
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //calculate paddingtop for 4.4
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 the translucent flag gives the transparency and the method returns
                // after padding the view.
                setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
                applyStatusBarPadding(activity, pad);
                return;
            }
        }
        //5.0透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and up clear the translucent flag so the transparent color set next is what
            // shows.
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            applyStatusBarPadding(activity, pad);
        }
    }

    private static void applyStatusBarPadding(Activity activity, int pad) {
        View view = activity.findViewById(pad);
        if (view != null) {
            // Replaces all four paddings: top becomes the status bar height, while left, right and
            // bottom become 0.
            view.setPadding(0, getStatusBarHeight(activity), 0, 0);
        }
    }

    private static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clears only the given bits and keeps every other window flag as it was.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static int applyAlpha(int color, int alpha) {
        // alpha is a darkening amount, not opacity: factor = 1 - alpha/255, so 0 keeps the color
        // and 255 makes it black.
        float factor = 1.0f - alpha / 255.0f;

        // The result is always fully opaque; the alpha byte of the input color is ignored.
        int a = 0xFF;
        // Each channel is scaled and rounded by adding 0.5 before truncation; red 200 with alpha
        // 112 gives 200 × 0.561 + 0.5 ≈ 112.7, stored as 112.
        int r = (int) (((color >> 16) & 0xFF) * factor + 0.5);
        int g = (int) (((color >> 8) & 0xFF) * factor + 0.5);
        int b = (int) ((color & 0xFF) * factor + 0.5);

        return a << 24 | r << 16 | g << 8 | b;
    }
}

/*
 * Resolves the Activity behind a possibly wrapped Context and toggles a full-screen look on it:
 * hideStatusBar hides the support action bar and sets the window's FLAG_FULLSCREEN, and
 * showStatusBar undoes both.
 */
package com.tellavo.zao.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

public class FullScreenUtils {

    /**
     * Recursively unwraps ContextWrapper base contexts until an Activity appears; returns null for
     * a null context or when the chain ends without one.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Same walk, but it only follows androidx ContextThemeWrapper layers, so an activity behind a
     * plain ContextWrapper yields null here.
     */
    private static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }


    public static void showStatusBar(Context context) {
        AppCompatActivity activity = getAppCompatActivity(context);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Animation is off so the bar changes at once, together with the window flag.
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.show();
        }
        FullScreenUtils.getActivity(context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Context context) {
        //隐藏状态栏
        AppCompatActivity activity = getAppCompatActivity(context);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.hide();
        }
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前Window
        Window window = FullScreenUtils.getActivity(context).getWindow();
        // Passing the flag as both value and mask sets only that bit and leaves other window flags
        // untouched.
        window.setFlags(flag, flag);
    }

}

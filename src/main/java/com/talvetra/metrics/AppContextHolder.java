/*
 * Exposes one Android Context through a public static field that setContext overwrites.
 */
package com.talvetra.metrics;

import android.content.Context;

/**
 * @Discription 持有上下文
 */
public class AppContextHolder {

    public static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }
}

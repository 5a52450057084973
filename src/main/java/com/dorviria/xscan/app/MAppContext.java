package com.dorviria.xscan.app;

import android.content.Context;

import com.mm.common.app.AppContextHolder;

/** The scan SDK's context: the one set with init, else the application context the app holds. */
public final class MAppContext {
    private static Context context;

    private MAppContext() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context != null ? context : AppContextHolder.getContext();
    }
}

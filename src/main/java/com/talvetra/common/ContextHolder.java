package com.talvetra.common;

import android.content.Context;

/** The application context the media libraries work in; MediaSdk.init sets it. */
public final class ContextHolder {
    private static Context context;

    private ContextHolder() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}

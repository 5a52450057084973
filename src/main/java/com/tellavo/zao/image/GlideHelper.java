/*
 * Static pass-throughs to Glide.with, so request managers come from one class; the context
 * overload and the view overload each call Glide's matching overload.
 */
package com.tellavo.zao.image;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide's request managers.
 */
public final class GlideHelper {
    /**
     * Holds only static members and is never instantiated.
     */
    private GlideHelper() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}

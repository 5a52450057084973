/*
 * Shows short toasts on the main thread from whatever thread calls show; nothing is shown until
 * init has stored a context.
 */
package com.mm.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts from any thread, for the media and player SDK code. */
public class ToastUtils {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        // Keeps the application context when there is one, so this static field holds no activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void show(final CharSequence text) {
        if (context == null) {
            return;
        }
        // A toast needs a looper thread, so it is built and shown on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }
}

package com.tellavo.zao.ui.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 通过固定id的Loader加载Cursor并回调结果
 */
public abstract class MediaCursorLoaderCallbacks
        implements androidx.f.a.a_2.a_3<Cursor> {

    /**
     * A fixed id, so every startLoading targets the same single loader instead of stacking new
     * ones.
     */
    private static final int SINGLETON_ID = 0x02;
    private static final String KEY_ENABLE_CAPTURE = "args_enable_capture";

    public interface CursorCallback {
        void onCursorLoaded(Cursor cursor);
        void onCursorReset();
    }

    private WeakReference<Context> cursorContext;
    private androidx.f.a.a_2 loaderManager;

    private CursorCallback callback;

    public abstract androidx.f.b.b_2 createLoader(boolean enableCapture);

    @Override
    public androidx.f.b.c_2<Cursor> a(final int id, Bundle args) {
        // Creating a loader without a live context is treated as an error. Results after the
        // context is gone are dropped instead.
        Context context = cursorContext.get();
        if (context == null) {
            throw new IllegalArgumentException("invalid context");
        }

        // startLoading always supplies this key. A missing key means capture is off.
        return createLoader(args.getBoolean(KEY_ENABLE_CAPTURE, false));
    }

    @Override
    public void a(androidx.f.b.c_2<Cursor> loader, Cursor result) {
        Context context = cursorContext.get();
        if (context == null) return;

        callback.onCursorLoaded(result);
    }

    @Override
    public void a(androidx.f.b.c_2<Cursor> loader) {
        Context context = cursorContext.get();
        if (context == null) return;

        callback.onCursorReset();
    }

    /**
     * Must be called before startLoading, which uses the loaderManager set here.
     */
    public void attach(androidx.fragment.app.c_2 activity, CursorCallback callback) {
        cursorContext = new WeakReference<Context>(activity);
        loaderManager = activity.m();
        this.callback = callback;
    }

    public void detach() {
        if (loaderManager != null){
            loaderManager.a(SINGLETON_ID);
        }
        this.callback = null;
    }

    public void startLoading() {
        startLoading(false);
    }

    public void startLoading(boolean enableCapture) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_ENABLE_CAPTURE, enableCapture);
        loaderManager.a(SINGLETON_ID, args, this);
    }

}

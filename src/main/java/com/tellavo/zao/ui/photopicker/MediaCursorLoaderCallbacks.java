/*
 * Loads a media Cursor through the host activity's LoaderManager under one fixed loader ID and
 * passes load and reset events to a CursorCallback. A subclass supplies the actual CursorLoader in
 * createLoader. attach must run before startLoading, because startLoading uses the LoaderManager
 * that attach stores; detach destroys the loader and drops the callback. Events that arrive after
 * the activity has been garbage-collected are ignored, because each handler first checks the weak
 * context reference.
 */
package com.tellavo.zao.ui.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 通过固定id的Loader加载Cursor并回调结果
 */
public abstract class MediaCursorLoaderCallbacks
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Every load uses this one ID, so initLoader reuses a loader already running under it and, as
     * LoaderManager does, ignores the new arguments. A later startLoading(true) therefore does not
     * rebuild a loader that was first started with false.
     */
    private static final int SINGLETON_ID = 0x02;
    private static final String KEY_ENABLE_CAPTURE = "args_enable_capture";

    public interface CursorCallback {
        void onCursorLoaded(Cursor cursor);
        void onCursorReset();
    }

    /**
     * Held weakly so that this object does not keep a finished activity alive.
     */
    private WeakReference<Context> cursorContext;
    private androidx.loader.app.LoaderManager loaderManager;

    private CursorCallback callback;

    public abstract androidx.loader.content.CursorLoader createLoader(boolean enableCapture);

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(final int id, Bundle args) {
        Context context = cursorContext.get();
        if (context == null) {
            throw new IllegalArgumentException("invalid context");
        }

        return createLoader(args.getBoolean(KEY_ENABLE_CAPTURE, false));
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor result) {
        Context context = cursorContext.get();
        if (context == null) return;

        callback.onCursorLoaded(result);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        Context context = cursorContext.get();
        if (context == null) return;

        callback.onCursorReset();
    }

    public void attach(androidx.fragment.app.FragmentActivity activity, CursorCallback callback) {
        cursorContext = new WeakReference<Context>(activity);
        loaderManager = activity.getSupportLoaderManager();
        this.callback = callback;
    }

    public void detach() {
        if (loaderManager != null){
            loaderManager.destroyLoader(SINGLETON_ID);
        }
        this.callback = null;
    }

    public void startLoading() {
        startLoading(false);
    }

    public void startLoading(boolean enableCapture) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_ENABLE_CAPTURE, enableCapture);
        loaderManager.initLoader(SINGLETON_ID, args, this);
    }

}

package com.tellavo.zao.ui.photopicker.loader;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Queries external video rows typed video/mp4, newest first. DURATION is in the projection because
 * buildAlbumRange reads it for every video row with a positive size.
 */
public class VideoCursorLoader extends androidx.loader.content.CursorLoader {

    private final String[] projection = new String[]{MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION};

    public VideoCursorLoader(Context context) {
        super(context);
        setProjection(projection);
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        setSortOrder(MediaStore.Video.Media.DATE_ADDED + " DESC");
        applySelection();
    }

    private void applySelection() {
        setSelection(MediaStore.Video.Media.MIME_TYPE + "=?");
        setSelectionArgs(new String[]{"video/mp4"});
    }
}

/*
 * Cursor loader over the external MediaStore files table that returns image and video entries with
 * a size above zero, newest first. Its projection includes DURATION, so MediaStoreHelper can read
 * the video rows it returns when building an album.
 */
package com.tellavo.zao.ui.photopicker.loader;

import android.content.Context;
import android.provider.MediaStore;

public class MediaFileCursorLoader extends androidx.loader.content.CursorLoader {

    /**
     * The MEDIA_TYPE constants are ints; they are turned into strings because selection arguments
     * are bound as strings.
     */
    private static final String[] mediaTypeArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

    private final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DURATION};

    public MediaFileCursorLoader(Context context) {
        super(context);
        setProjection(projection);
        setUri(MediaStore.Files.getContentUri("external"));
        setSortOrder(MediaStore.Files.FileColumns.DATE_ADDED + " DESC ");
        applySelection();
    }

    private void applySelection() {
        // The parentheses keep the OR of the two media types together so SIZE>0 applies to both;
        // without them AND binds first and a zero-size image would pass.
        setSelection("("
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0");
        setSelectionArgs(mediaTypeArgs);
    }
}

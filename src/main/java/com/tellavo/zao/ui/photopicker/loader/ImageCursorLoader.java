/*
 * Cursor loader over the external MediaStore image table that returns rows whose MIME type is
 * image/jpeg, image/jpg or image/png, newest first, with the columns MediaStoreHelper reads when
 * it builds photos.
 */
package com.tellavo.zao.ui.photopicker.loader;

import android.content.Context;
import android.provider.MediaStore;

public class ImageCursorLoader extends androidx.loader.content.CursorLoader {

    /**
     * DURATION is absent here; MediaStoreHelper reads that column with getColumnIndexOrThrow only
     * for rows it treats as video.
     */
    final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    public ImageCursorLoader(Context context) {
        super(context);
        setProjection(projection);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Three placeholders, bound in order to the three selection arguments below.
        setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "= ? or "
                + MediaStore.Images.Media.MIME_TYPE + "= ?");
        setSelectionArgs(new String[]{"image/jpeg", "image/jpg", "image/png"});
    }
}

/*
 * Loads the device's external video entries from MediaStore as a cursor, with columns for
 * identity, titles, MIME type, file path, duration and size.
 */
package com.tellavo.zao.video.media;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class VideoCursorLoader extends CursorLoader {
  final String[] projection = new String[]{
      MediaStore.Video.Media._ID,
      MediaStore.Video.Media.TITLE,
      MediaStore.Video.Media.ALBUM,
      MediaStore.Video.Media.ARTIST,
      MediaStore.Video.Media.DISPLAY_NAME,
      MediaStore.Video.Media.MIME_TYPE,
      MediaStore.Video.Media.DATA,
      MediaStore.Video.Media.DURATION,
      MediaStore.Video.Media.SIZE,
  };

  public VideoCursorLoader(Context context) {
    super(context);
    setProjection(projection);
    setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    // Newest additions come first, and every row is returned because no selection is set.
    setSortOrder("date_added DESC");
  }
}

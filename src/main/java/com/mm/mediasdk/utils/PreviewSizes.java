/*
 * Fetches the device's preview sizes once from SizeProvider, keeps them in a static cache, and
 * matches a requested size against them through CameraHelper.
 */
package com.mm.mediasdk.utils;

import android.content.Context;

import com.core.glcore.camera.SizeProvider;
import com.core.glcore.settings.Size2;
import com.core.glcore.util.CameraHelper;

import java.util.List;

public class PreviewSizes
{
  private static List<Size2> cachedSizes;

  public static List<Size2> getPreviewSizes(Context context)
  {
    // A null or empty result is not treated as cached, so SizeProvider is asked again on the next
    // call.
    if (hasCache()) {
      return cachedSizes;
    }

    cachedSizes = SizeProvider.getSizes(context, 3);

    logSizes(cachedSizes);

    return cachedSizes;
  }

  public static Size2 selectMatchSize(Context context, Size2 size, int min, float velocity) {
    return CameraHelper.seletecMatchSize(getPreviewSizes(context), size, min, velocity);
  }

  private static boolean hasCache() {
    return (cachedSizes != null) && (!cachedSizes.isEmpty());
  }

  private static void logSizes(List<Size2> sizes) {
    String s = formatSizes(sizes);
    if (isNullOrEmpty(s));
  }

  public static String formatSizes(List<Size2> sizes) {
    if ((sizes == null) || (sizes.isEmpty())) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    int n = sizes.size();
    Size2 size = null;
    // Null entries are skipped: [640x480, null] gives 640x480 followed by a newline, and a list
    // holding only nulls gives an empty string rather than null.
    for (int i = 0; i < n; i++) {
      size = sizes.get(i);
      if (size == null) {
        continue;
      }
      builder.append(size.getWidth());
      builder.append("x");
      builder.append(size.getHeight());
      builder.append("\n");
    }
    return builder.toString();
  }

  private static boolean isNullOrEmpty(CharSequence str) {
    return (str == null) || (str.length() == 0);
  }
}

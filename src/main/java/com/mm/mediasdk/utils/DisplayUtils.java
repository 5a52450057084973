/*
 * Reads the screen width and color resources through the application context held by
 * AppContextHolder, fetching the resources again on each call.
 */
package com.mm.mediasdk.utils;

import android.util.DisplayMetrics;

import com.mm.common.app.AppContextHolder;

public class DisplayUtils
{
  public static int getScreenWidth()
  {
    return getDisplayMetrics2().widthPixels;
  }

  private static DisplayMetrics getDisplayMetrics2() {
    return AppContextHolder.getContext().getResources().getDisplayMetrics();
  }

  public static int getColor2(int id) {
    return AppContextHolder.getContext().getResources().getColor(id);
  }
}

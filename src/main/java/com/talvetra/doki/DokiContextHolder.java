/*
 * Keeps one Android Context in a static field; getContext returns null until setContext has run.
 */
package com.talvetra.doki;

import android.content.Context;

public class DokiContextHolder {

  private static Context context;

  public static void setContext(Context context) {
    DokiContextHolder.context = context;
  }

  public static Context getContext() {
    return context;
  }
}

package com.talvetra.doki;

import android.content.Context;

public class DokiContextHolder {

  private static Context context;

  public static void setContext(Context context1) {
    context = context1;
  }

  public static Context getContext() {
    return context;
  }
}

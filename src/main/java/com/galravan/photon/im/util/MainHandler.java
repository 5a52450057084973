/*
 * Posts runnables to the main thread after a fixed one-second delay, tagged by a key so all
 * pending ones for that key can be cancelled together.
 */
package com.galravan.photon.im.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainHandler
{
  private static Handler handler;

  private static Handler getHandler()
  {
    if (handler == null) {
      synchronized (MainHandler.class) {
        if (handler == null) {
          // Bound to the main looper, so work posted from any thread runs on the main thread.
          handler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return handler;
  }

  public static void cancelCallbacks(Object key) {
    // Interned so it is the same String object as the token set in postDelayed, since removal
    // matches tokens by identity.
    String token = key.toString().intern();
    getHandler().removeCallbacksAndMessages(token);
  }

  public static void postDelayed(Object key, Runnable runnable) {
    String token = key.toString().intern();
    Message msg = Message.obtain(getHandler(), runnable);
    msg.obj = token;
    // The delay is fixed at 1000 ms, and runnables posted earlier under the same key stay queued.
    getHandler().sendMessageDelayed(msg, 1000L);
  }
}

/*
 * Shows toasts from any thread. init must store the application context before the first toast,
 * because the constructor throws without it. Calls made on the main thread show at once, while
 * calls from other threads are packed into a Message for a main-looper handler. Nothing is shown
 * while the app is not in the foreground. One lazily created CompatToaster is reused for every
 * message, and the Toast's previous duration is restored after each show.
 */
package com.tellavo.zao.util.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.core.ZaoApp;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class Toaster {
  /**
   * Message.what codes read by the main-looper handler; the values only need to differ from one
   * another.
   */
  private static final int TOAST_GENERAL = 1365;
  private static final int TOAST_SHORT = 1366;
  private static final int TOAST_WITH_DURATION = 1367;

  private static Context appContext;
  private static Toaster instance;

  /**
   * Bound to the main looper, so each branch shows its toast on the UI thread, with the text in
   * obj and the duration in arg1.
   */
  private static Handler handler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      if (msg.what == TOAST_GENERAL) {
        showNow((CharSequence) msg.obj, msg.arg1);
      } else if (msg.what == TOAST_SHORT) {
        showNowShort((CharSequence) msg.obj);
      } else if (msg.what == TOAST_WITH_DURATION) {
        showInternal((CharSequence) msg.obj, msg.arg1);
      }
    }
  };

  /**
   * Null until createToast runs, and replaced whenever a subclass rebuilds the Toast.
   */
  protected Toast toast = null;

  protected Toaster() {
    if (appContext == null) {
      throw new IllegalStateException(
          "Showner not been activated. You must call 'doEnable(Context c)' method before");
    }
  }

  private int getDuration() {
    return toast.getDuration();
  }

  public void setDuration(final int toastDuration) {
    toast.setDuration(toastDuration);
  }

  public static void show(final CharSequence text) {
    showWithDuration(text, Toast.LENGTH_SHORT);
  }

  public static void showWithDuration(final CharSequence text, final int toastDuration) {
    // Checked on the calling thread before any posting, so a backgrounded app drops the toast
    // instead of queuing it.
    if (!ZaoApp.isAppOnForeground()) return;
    if (isMainThread()) {
      showNow(text, toastDuration);
    } else {
      // Message.obtain reuses a pooled message rather than allocating one per toast.
      Message msg = Message.obtain();
      msg.what = TOAST_GENERAL;
      msg.obj = text;
      msg.arg1 = toastDuration;
      handler.sendMessage(msg);
    }
  }

  public static void showResource(int resId) {
    // Depends on init having set appContext; before that, this throws NullPointerException.
    show(appContext.getString(resId));
  }

  @SuppressLint("ShowToast")
  protected void createToast() {
    toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
  }

  public static void init(Context app) {
    // Stores the application context rather than the caller's context, so the static field is not
    // tied to one screen.
    appContext = app.getApplicationContext();
  }

  private static void showNow(CharSequence text, int duration) {
    // Null or empty text returns before the toaster is created.
    if (TextUtils.isEmpty(text)) return;

    try {
      Toaster toaster = getInstance();
      // The duration is read before display and written back after it. If display rebuilt the
      // Toast, the old duration is applied to the new one.
      int orgDuration = toaster.getDuration();
      toaster.display(text, duration);
      toaster.setDuration(orgDuration);
    } catch (Throwable throwable) {
      // Any failure, including the IllegalStateException thrown when init was never called, is
      // logged instead of thrown.
      MDLog.printErrStackTrace("ZAO", throwable);
    }
  }

  /**
   * Unlike showNow, this and showInternal have no empty-text check and no catch-all, so their
   * errors propagate out of the handler.
   */
  private static void showNowShort(CharSequence text) {
    getInstance().display(text, Toast.LENGTH_SHORT);
  }

  private static void showInternal(CharSequence text, int duration) {
    Toaster toaster = getInstance();
    int orgDuration = toaster.getDuration();
    toaster.display(text, duration);
    toaster.setDuration(orgDuration);
  }

  //check code is running in Main Thread
  private static boolean isMainThread() {
    return (Looper.myLooper() == Looper.getMainLooper());
  }

  //Show Text instantly with the given duration
  protected void display(CharSequence text, int duration) {
    try {
      toast.setText(text);
      toast.setDuration(duration);
      toast.show();
      VdsAgent.showToast(toast);
    } catch (Throwable throwable) {
      MDLog.printErrStackTrace("ZAO", throwable);
    }
  }

  private static Toaster getInstance() {
    // Created on first show, and every shown caller reaches this on the main thread, either
    // directly or through handler.
    if (instance == null) {
      instance = CompatToaster.newInstance();
    }
    return instance;
  }
}

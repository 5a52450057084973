/*
 * A Toaster subclass that manages a single Toast. Each Toast it creates is centered, and its
 * internal message handler is wrapped through reflection. display rebuilds the Toast before every
 * show on Android P and later or on OPPO devices. It also lengthens short toasts whose text is
 * long.
 */
package com.tellavo.zao.util.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.DeviceInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.Field;

class CompatToaster extends Toaster {
  @Override
  protected void createToast() {
    super.createToast();
    hookToastHandler();
    // Gravity is applied to every newly made Toast, so rebuilt ones are centered like the first.
    toast.setGravity(Gravity.CENTER, -1, 0);
  }

  public static CompatToaster newInstance() {
    CompatToaster toaster = new CompatToaster();
    // The constructor leaves toast null, so createToast must run before display is used.
    toaster.createToast();
    return toaster;
  }

  @Override
  public void display(CharSequence str, int duration) {
    String manufacturer = DeviceInfo.INSTANCE.getInstance().getManufacturerName();
    if (manufacturer != null) {
      // Upper-casing makes the OPPO check independent of letter case, and a null name simply fails
      // the comparison.
      manufacturer = manufacturer.toUpperCase();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || TextUtils.equals(manufacturer, "OPPO")) {
      // The replacement Toast passes through this class's createToast, so it is hooked and
      // centered again.
      createToast();
    }
    toast.setText(str);
    // More than 9 characters turns LENGTH_SHORT into LENGTH_LONG: "Saved" (5) stays short, while
    // "Upload failed, try again" (24) shows long. LENGTH_LONG is passed through unchanged.
    if (str != null && str.length() > 9 && duration == Toast.LENGTH_SHORT) {
      toast.setDuration(Toast.LENGTH_LONG);
    } else {
      toast.setDuration(duration);
    }
    toast.show();
    VdsAgent.showToast(toast);
  }

  // Wraps the toast's internal handler so window token failures are logged instead of crashing
  private void hookToastHandler() {
    try {
      Field field = Toast.class.getDeclaredField("mTN");
      field.setAccessible(true);
      Object mTN = field.get(toast);
      field = mTN.getClass().getDeclaredField("mHandler");
      field.setAccessible(true);
      Object original = field.get(mTN);
      // The wrapper delegates to the original handler. If either field is missing or inaccessible,
      // the error is reported and the Toast keeps its own handler.
      field.set(mTN, new TokenHandler((Handler) original));
    } catch (NoSuchFieldException | IllegalAccessException e) {
      CommonUtil.reportError(e);
    }
  }

  private static class TokenHandler extends Handler {
    private Handler target;

    TokenHandler(Handler wrapped) {
      target = wrapped;
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        // BadTokenException is only logged and IllegalStateException is logged and reported; any
        // other exception still propagates.
        target.handleMessage(msg);
      } catch (WindowManager.BadTokenException e) {
        MDLog.e("MZaoToaster", "bak token: " + e.getMessage());
      } catch (IllegalStateException e) {
        MDLog.e("MZaoToaster", "illegal state: " + e.getMessage());
        CommonUtil.reportError(e);
      }
    }
  }
}

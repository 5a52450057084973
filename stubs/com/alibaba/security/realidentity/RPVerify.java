// Stand-in for the Aliyun real-person verification SDK (com.alibaba.security.realidentity), not served by Maven Central.
// No camera or liveness check runs on this host: every verification ends as not audited (AUDIT_NOT, code "-1").
package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RPVerify {
    private RPVerify() {
    }

    public static void init(Context context) {
    }

    public static void start(Context context, String verifyToken, RPEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(RPResult.AUDIT_NOT, "-1", "verification is not available"));
    }

    public static void startByNative(Context context, String verifyToken, RPEventListener listener) {
        start(context, verifyToken, listener);
    }
}

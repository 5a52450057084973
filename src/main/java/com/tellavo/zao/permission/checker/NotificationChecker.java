/*
 * Reads the post-notification app-op for this app's uid and package by reflection on
 * AppOpsManager, looking up both the op constant and the checkOpNoThrow overload at runtime. The
 * result starts as granted, so any failure in lookup or invocation is logged and leaves it true.
 */
package com.tellavo.zao.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galravan.mdlog.MDLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class NotificationChecker extends PermissionGuide {
    @Override
    public boolean isGranted(Context context) {
        boolean granted = true;
        try {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            Class appOpsClz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMtd = appOpsClz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClz.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Mode 0 is AppOpsManager.MODE_ALLOWED; any other returned mode counts as not granted.
            granted = ((int) checkOpNoThrowMtd.invoke(appOpsMgr, new Object[]{value, uid, pkg}) == 0);
        } catch (Throwable e) {
            MDLog.e("Reflection", e.getMessage());
        }

        return granted;
    }
}

/*
 * Lists the permissions the app checks, each tied to an Android permission group name and to a
 * checker instance created by reflection when the enum initialises. fromPermissionName maps a
 * permission name to a type through its group. isGranted and getGuideText delegate to that
 * checker. If the checker could not be created, they report granted and empty text instead.
 */
package com.tellavo.zao.permission.checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.core.AppDirs;

public enum PermissionType {
    Notification(null, NotificationChecker.class),
    Microphone(Manifest.permission_group.MICROPHONE, MicrophoneChecker.class),
    Camera(Manifest.permission_group.CAMERA, CameraChecker.class),
    Location(Manifest.permission_group.LOCATION, LocationChecker.class),
    ;

     /**
      * Group name matched against PermissionInfo.group; null for Notification, which therefore is
      * never returned by fromPermissionName.
      */
     String systemName;

     PermissionGuide checker;

    PermissionType(String systemName, Class<? extends PermissionGuide> clazz) {
        this.systemName = systemName;
        try {
            checker = clazz.newInstance();
            // Back-link so the checker's default guide text knows which type it serves.
            checker.permissionType = this;
        } catch (Throwable e) {
            MDLog.e("Reflection", e.getMessage());
        }
    }

    /**
     * Looks the name up through the PackageManager of the AppDirs application; returns null for an
     * empty name, an unknown permission, or a group matching none of the three grouped types.
     */
    public static PermissionType fromPermissionName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        PackageManager packageManager = AppDirs.getApplication().getPackageManager();
        try {
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(name, 0);
            // A permission without a group maps to no type, since Notification has no group either.
            if (permissionInfo.group == null) return null;
            for (PermissionType permissionType : PermissionType.values()) {
                // TextUtils.equals compares the group names.
                if (TextUtils.equals(permissionType.systemName, permissionInfo.group)) {
                    return permissionType;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return null;
    }

    public boolean isGranted(Context context) {
        // A missing checker reports granted, so a failed instantiation never blocks the caller.
        return checker != null ? checker.isGranted(context) : true;
    }

    public String getGuideText() {
        return checker != null ? checker.getGuideText() : "";
    }
}

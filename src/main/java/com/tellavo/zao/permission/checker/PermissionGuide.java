/*
 * Base for the permission checkers: subclasses implement isGranted, and getGuideText takes the
 * text from the first Vendor matching the device, or a generic text otherwise.
 */
package com.tellavo.zao.permission.checker;

import android.content.Context;

abstract class PermissionGuide {
    /**
     * Set by the PermissionType constructor right after creating the checker.
     */
    PermissionType permissionType;

    public abstract boolean isGranted(Context context);

    public String getGuideText() {
        // 检查机型厂商
        for (Vendor vendor : Vendor.values()) {
            // The vendor's text is returned even when empty; the defaults below apply only when no
            // vendor matches.
            if (vendor.matchesDevice()) return vendor.getGuide(getPermissionType());
        }

        // 使用默认文案
        return (permissionType == PermissionType.Notification ?
                "请在「手机设置」—「通知」—「ZAO」打开「允许通知」" :
                "请在「手机设置」—「应用」—「ZAO」—「权限」打开允许权限");
    }

    PermissionType getPermissionType() {
        return permissionType;
    }

}

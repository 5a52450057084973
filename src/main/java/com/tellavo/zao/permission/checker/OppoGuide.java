/*
 * Supplies Oppo-specific instructions, mostly through the phone manager app, for allowing ZAO each
 * of the four permission types.
 */
package com.tellavo.zao.permission.checker;

class OppoGuide implements GuideProvider {

    @Override
    public String getGuide(PermissionType permissionType) {
        if (PermissionType.Notification == permissionType) {
            return "请在「手机设置」—「通知与状态栏」—「通知管理」「ZAO」打开「允许通知」";
        }
        if (PermissionType.Location == permissionType) {
            return "请在「手机管家」—「权限隐私」—「应用权限管理」—「ZAO」开启「读取位置信息」";
        }
        if (PermissionType.Microphone == permissionType) {
            return "请在「手机管家」—「权限隐私」—「应用权限管理」—「ZAO」开启「录音或通话录音」";
        }
        if (PermissionType.Camera == permissionType) {
            return "请在「手机管家」—「权限隐私」—「应用权限管理」—「ZAO」开启「使用摄像头」";
        }

        // A null or unlisted type yields an empty string, which PermissionGuide returns without
        // falling back.
        return "";
    }

    @Override
    public String getBrand() {
        return "Oppo";
    }
}

/*
 * Supplies Meizu-specific settings paths for allowing ZAO each of the four permission types, keyed
 * by the brand string that Vendor compares case-insensitively with the device manufacturer.
 */
package com.tellavo.zao.permission.checker;

class MeizuGuide implements GuideProvider {
    @Override
    public String getBrand() {
        return "Meizu";
    }

    @Override
    public String getGuide(PermissionType permissionType) {
        if (PermissionType.Notification == permissionType) {
            return "请在「手机设置」—「通知与状态栏」—「应用通知管理」—「ZAO」打开「允许通知」";
        }
        if (PermissionType.Location == permissionType) {
            return "请在「手机设置」—「应用管理」—「ZAO」—「权限管理」— 打开「获取定位信息」";
        }
        if (PermissionType.Microphone == permissionType) {
            return "请在「手机设置」—「应用管理」—「ZAO」—「权限管理」— 打开「通话及本地录音」";
        }
        if (PermissionType.Camera == permissionType) {
            return "请在「手机设置」—「应用管理」—「ZAO」—「权限管理」— 打开「拍照和录像」";
        }

        // A null or unlisted type yields an empty string, which PermissionGuide passes on instead
        // of its default text.
        return "";
    }
}

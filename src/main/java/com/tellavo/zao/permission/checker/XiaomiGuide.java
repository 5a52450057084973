/*
 * Supplies Xiaomi-specific settings paths for allowing ZAO each of the four permission types,
 * keyed by the brand string Vendor compares with the device manufacturer.
 */
package com.tellavo.zao.permission.checker;

class XiaomiGuide implements GuideProvider {
    @Override
    public String getGuide(PermissionType permissionType) {
        if (PermissionType.Notification == permissionType) {
            return "请在「手机设置」—「通知与状态栏」—「通知管理」—「ZAO」打开「允许通知」";
        }
        if (PermissionType.Location == permissionType) {
            return "请在「手机设置」—「更多应用」—「ZAO」—「权限管理」开启「定位」";
        }
        if (PermissionType.Microphone == permissionType) {
            return "请在「手机设置」—「更多应用」—「ZAO」—「权限管理」开启「录音」";
        }
        if (PermissionType.Camera == permissionType) {
            return "请在「手机设置」—「更多应用」—「ZAO」—「权限管理」开启「相机」";
        }

        // A null or unlisted type yields an empty string, which PermissionGuide returns without
        // using its default text.
        return "";
    }

    @Override
    public String getBrand() {
        return "Xiaomi";
    }
}

/*
 * Supplies Samsung-specific settings paths for allowing ZAO each of the four permission types,
 * keyed by the brand string Vendor compares with the device manufacturer.
 */
package com.tellavo.zao.permission.checker;

class SamsungGuide implements GuideProvider {
    @Override
    public String getGuide(PermissionType permissionType) {
        if (PermissionType.Notification == permissionType) {
            return "请在「手机设置」—「通知」—「ZAO」打开通知";
        }
        if (PermissionType.Location == permissionType) {
            return "请在「手机设置」—「应用程序」—「应用程序管理器」—「ZAO」—「权限」—开启位置信息";
        }
        if (PermissionType.Microphone == permissionType) {
            return "请在「手机设置」—「应用程序」—「应用程序管理器」—「ZAO」—「权限」—开启麦克风";
        }
        if (PermissionType.Camera == permissionType) {
            return "请在「手机设置」—「应用程序」—「应用程序管理器」—「ZAO」—「权限」—开启相机";
        }

        // A null or unlisted type yields an empty string, which PermissionGuide returns as is.
        return "";
    }

    @Override
    public String getBrand() {
        return "Samsung";
    }
}

/*
 * Supplies Huawei-specific instructions telling the user where in system settings to allow ZAO
 * each of the four permission types. Vendor compares the brand string with the device
 * manufacturer.
 */
package com.tellavo.zao.permission.checker;

class HuaweiGuide implements GuideProvider {
    @Override
    public String getGuide(PermissionType permissionType) {
        if (permissionType == PermissionType.Notification) {
            return "请在「手机设置」—「通知中心」—「ZAO」打开「允许」";
        }
        if (permissionType == PermissionType.Camera) {
            return "请在「手机设置」—「权限管理」-「调用摄像头」—「ZAO」打开「允许」";
        }
        if (permissionType == PermissionType.Location) {
            return "请在「手机设置」—「权限管理」-「读取位置信息」—「ZAO」打开「允许」";
        }
        if (permissionType == PermissionType.Microphone) {
            return "请在「手机设置」—「权限管理」-「录音」—「ZAO」打开「允许」";
        }

        // A null or unlisted type yields an empty string, and PermissionGuide returns that as is,
        // without its generic text.
        return "";
    }

    @Override
    public String getBrand() {
        return "Huawei";
    }
}

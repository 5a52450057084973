/*
 * Supplies Vivo-specific instructions, mostly through the i管家 manager app, for allowing ZAO each
 * of the four permission types.
 */
package com.tellavo.zao.permission.checker;

class VivoGuide implements GuideProvider {
    @Override
    public String getGuide(PermissionType permissionType) {
        if (PermissionType.Notification == permissionType) {
            return "请在「手机设置」—「状态栏与通知」—「ZAO」开启「允许通知」";
        }
        if (PermissionType.Microphone == permissionType) {
            return "请在「i管家」—「软件管理」—「软件权限管理」—「软件」—「ZAO」开启「录音」";
        }
        if (PermissionType.Camera == permissionType) {
            return "请在「i管家」—「软件权限管理」—「软件」—「ZAO」开启「拍照/摄像」";
        }
        if (PermissionType.Location == permissionType) {
            return "请在「i管家」—「软件权限管理」—「软件」—「ZAO」开启「定位」";
        }

        // A null or unlisted type yields an empty string, which PermissionGuide returns without
        // using its default text.
        return "";
    }

    @Override
    public String getBrand() {
        return "Vivo";
    }
}

/*
 * Lists the supported brands, each wrapping a GuideProvider created by reflection. PermissionGuide
 * walks values() in declaration order and uses the first vendor whose provider brand equals the
 * device manufacturer name, ignoring case. If instantiation fails, the provider stays null: that
 * vendor never matches and returns empty strings.
 */
package com.tellavo.zao.permission.checker;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.util.DeviceInfo;

public enum Vendor implements GuideProvider{
    // 当前支持的厂商
    OPPO(OppoGuide.class),
    VIVO(VivoGuide.class),
    XIAOMI(XiaomiGuide.class),
    SAMSUNG(SamsungGuide.class),
    MEIZU(MeizuGuide.class),
    HUAWEI(HuaweiGuide.class),
    ;

    private GuideProvider guideProvider;

    Vendor(Class<? extends GuideProvider> clazz) {
        try {
            guideProvider = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            MDLog.e("Reflection", e.getMessage());
        }
    }

    public boolean matchesDevice() {
        // Read on every call; nothing here caches it.
        String brand = DeviceInfo.INSTANCE.getInstance().getManufacturerName();
        if (TextUtils.isEmpty(brand) || guideProvider == null) return false;
        assert brand != null;
        // Case is ignored, so a manufacturer reported as "HUAWEI" matches "Huawei".
        return brand.equalsIgnoreCase(guideProvider.getBrand());
    }

    @Override
    public String getBrand() {
        return guideProvider != null ? guideProvider.getBrand() : "";
    }

    @Override
    public String getGuide(PermissionType permissionType) {
        return guideProvider != null ? guideProvider.getGuide(permissionType) : "";
    }
}

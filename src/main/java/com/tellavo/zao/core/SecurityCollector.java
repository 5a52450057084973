/*
 * Sends device data through MDevice only when a stored switch equals exactly 1 and both the user
 * id and the second value are non-empty. collectDevice takes both from the shared account manager,
 * passing its user id and nickname value.
 */
package com.tellavo.zao.core;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.util.AppInfoHelper;
import com.talvetra.hdata.android.MDevice;

public class SecurityCollector {
    public static void collectDevice(String policy) {
        collectSecurity(policy, AccountManager.getInstance().getUserId(), AccountManager.getInstance().getNickname());
    }

    public static void collectSecurity(String policy, String userId, String nickName) {
        // Any Throwable from storage, logging or MDevice is dropped, so callers are never
        // affected.
        try {
            // Defaults to -1, so collection stays off until the switch is stored as 1.
            int mDeviceFaceSwitch = KvStorage.getAppInt("104_android_security_switch", -1);
            MDLog.i("ZAO", "======useSecurity : %d", mDeviceFaceSwitch);
            if (mDeviceFaceSwitch == 1) {
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(nickName)) {
                    MDLog.i("ZAO", "Security Collect");
                    MDevice.collect(AppDirs.getApplication(),
                            policy,
                            userId,
                            nickName,
                            AppInfoHelper.INSTANCE.getChannel(),
                            AppInfoHelper.INSTANCE.getUserAgent(),
                            "zao");
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }
}

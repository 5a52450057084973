/*
 * Starts the Rifle SDK with the app key, the app's logging switch and a user strategy built from
 * the version code and channel.
 */
package com.tellavo.zao.core

import android.app.Application
import android.text.TextUtils
import com.tellavo.zao.util.AppInfoHelper
import com.tellavo.zao.util.ZaoLog
import com.mm.rifle.Rifle
import com.mm.rifle.UserStrategy

/**
 * Rifle SDK 初始化类
 */
object RifleInitializer {
    fun init(context: Application) {
        val key = "YOUR_RIFLE_APP_ID"
        // An empty key logs an error and skips initialization entirely.
        if (TextUtils.isEmpty(key)) {
            ZaoLog.logError("Rifle INIT ERROR: app ID is empty")
            return
        }

        val userStrategy = UserStrategy.Builder()
            .versionCode(AppInfoHelper.getVersionCode().toString())
            .channel(AppInfoHelper.getChannel())
            .recordPageHistory(true)
            .build()

        Rifle.init(context, key, ZaoLog.isEnabled(), userStrategy)
    }
}

/*
 * Gathers the app's version, channel, device id, install time and user-agent strings, caching each
 * in a field of the singleton after a successful lookup. The user-agent builders call the version,
 * app-id and channel getters and read DeviceInfo and network state, so the first user-agent call
 * also triggers those lookups. Package lookups go through the application returned by AppDirs. The
 * device id and install time are also persisted in KvStorage so they outlast a restart.
 */
package com.tellavo.zao.util

import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.galravan.mdlog.MDLog
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.hotfix.tinker.BuildInfo
import com.tellavo.zao.storage.prefs.KvStorage
import com.mm.device.DeviceIdProvider
import java.nio.charset.Charset
import java.util.Locale

/**
 * app信息帮助类
 */
object AppInfoHelper {
    /**
     * Once this holds any non-empty value, including the fallback set in getChannel, the channel
     * reader is not called again.
     */
    private var channel: String? = null
    /**
     * -1 means not yet read; any value of 0 or more, including the 0 set after a failed lookup, is
     * returned without querying the package manager again.
     */
    private var versionCode = -1
    private var versionName = ""
    private var deviceId: String? = null
    private var cachedUserAgent: String? = null

    fun getUserAgent(): String {
        // The string is built once and then cached, so its netType and locale parts keep the
        // values seen on the first call.
        if (!TextUtils.isEmpty(cachedUserAgent)) {
            return cachedUserAgent!!
        }
        var result = "Zao/" + buildUserAgent()
        try {
            result = String(result.toByteArray(Charsets.UTF_8), Charset.forName("UTF-8"))
        } catch (e: Exception) {
        }

        cachedUserAgent = result
        return cachedUserAgent!!
    }

    fun getWebUserAgent(): String {
        // This is rebuilt on every call, unlike getUserAgent, so netType reflects connectivity at
        // the moment of the call.
        return "ZaoWeb/" + buildUserAgent()
    }

    private fun buildUserAgent(): String {
        // Yields for example "<versionName> Android/304 (<model>; Android <release>; en_US;
        // <channel>; netType/1; <manufacturer>)", where DeviceInfo supplies the model and
        // manufacturer parts.
        val builder = StringBuffer()
        builder.append(getVersionName())
            .append(" ")
            .append("Android/")
            .append(getAppId())
            .append(" ")
            .append("(")
            .append(DeviceInfo.instance.modelName)
            .append("; ")
            .append("Android ${Build.VERSION.RELEASE}")
            .append("; ")
            .append(Locale.getDefault().language + "_" + Locale.getDefault().country)
            .append("; ")
            .append(getChannel())
            .append("; ")
            .append("netType/" + if (NetworkUtils.isConnected()) 1 else 0)
            .append("; ")
            .append(DeviceInfo.instance.manufacturerName)
            .append(")")
        return builder.toString()
    }

    fun getVersionCode(): Int {

        if (versionCode < 0) {
            val context = AppDirs.getApplication()
            // With no package manager this returns 0 but leaves the field at -1, so a later call
            // tries again.
            val manager = context.packageManager ?: return 0
            try {
                val info = manager.getPackageInfo(context.packageName, 0)
                @Suppress("SENSELESS_COMPARISON")
                if (info != null) {
                    versionCode = info.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                versionCode = 0
            }

        }
        return versionCode
    }

    fun getBuildCode(): Int {
        return BuildInfo.buildCode
    }

    fun getVersionName(): String {
        if (TextUtils.isEmpty(versionName)) {
            val context = AppDirs.getApplication()
            val manager = context.packageManager ?: return ""
            try {
                val info = manager.getPackageInfo(context.packageName, 0)
                @Suppress("SENSELESS_COMPARISON")
                if (info != null) {
                    versionName = info.versionName
                }
            } catch (e: PackageManager.NameNotFoundException) {
                versionName = ""
            }

        }
        return versionName
    }

    fun getChannel(): String? {
        if (TextUtils.isEmpty(channel)) {
            try {
                // Errors from the reader are logged and fall through to the default below instead
                // of propagating.
                channel = ChannelReader.getChannel(AppDirs.getApplication())
            } catch (e: Exception) {
                MDLog.printErrStackTrace("ZAO", e)
            }

        } else {
            return channel
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "ZaoDev"
        }
        return channel
    }

    fun getAppId(): Int {
        return 304
    }

    fun getDeviceId(): String {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId!!
        } else {
            // Lookup order is the memory cache, then the value persisted under app_device_id, then
            // a newly derived id that is written back for later runs.
            deviceId = KvStorage.getAppString("app_device_id", null)
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceIdProvider.getDeviceId(AppDirs.getApplication())
                KvStorage.putAppValue("app_device_id", deviceId)
            }
            return deviceId!!
        }
    }

    fun getInstallTime(): Long {
        // The stored value is the time of the first call that found none, not the package install
        // time; any stored value of zero or less counts as missing and is replaced.
        var installTime = KvStorage.getAppLong("app_install_time", -1)
        if (installTime <= 0) {
            installTime = System.currentTimeMillis()
            KvStorage.putAppValue("app_install_time", installTime)
        }
        return installTime
    }
}

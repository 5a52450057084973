/*
 * Supplies the device model and manufacturer strings for the user agent through the nested
 * DeviceNames2 object returned by instance. The private model and manufacturer fields win when
 * they are non-empty. Otherwise the Build values are used, with a placeholder when they are empty
 * and URL encoding when they contain non-ASCII characters.
 */
package com.tellavo.zao.util

import android.os.Build
import android.text.TextUtils
import java.net.URLEncoder

object DeviceInfo {

    private var model: String? = null
    private var manufacturer: String? = null

    val instance: DeviceNames2
        get() = DeviceNames2

    fun getModel(): String? {
        return model
    }

    fun getManufacturer(): String? {
        return manufacturer
    }

    object DeviceNames2 {

        val modelName: String?
            get() {
                if (!TextUtils.isEmpty(model)) {
                    return model
                }

                // For example, a model containing "é" comes back with that character as %C3%A9,
                // while a plain ASCII model is returned unchanged.
                return if (TextUtils.isEmpty(Build.MODEL)) "unknown" else if (containsNonAscii(Build.MODEL)) encodeUrl(Build.MODEL) else Build.MODEL
            }

        val manufacturerName: String?
            get() {
                if (!TextUtils.isEmpty(manufacturer)) {
                    return manufacturer
                }
                var manufacturerName = Build.MANUFACTURER
                if (TextUtils.isEmpty(manufacturerName)) {
                    manufacturerName = "unknow"
                }
                if (containsNonAscii(manufacturerName)) {
                    manufacturerName = encodeUrl(manufacturerName)
                }
                return manufacturerName
            }

        private fun encodeUrl(info: String): String {
            try {
                return URLEncoder.encode(info, "UTF-8")
            } catch (e: Exception) {
                // If encoding throws, a fixed literal is returned instead, so the getters never
                // throw here.
                return "momo"
            }

        }

        private fun containsNonAscii(info: String?): Boolean {
            if (TextUtils.isEmpty(info)) {
                return false
            }
            for (c in info!!.toCharArray()) {
                // Codes up to 0x1F and from 0x7F up both count, so control characters, DEL and all
                // non-ASCII characters trigger encoding.
                if (c <= '\u001f' || c >= '\u007f') {
                    return true
                }
            }
            return false
        }
    }
}

/*
 * Sets whether status bar icons are dark or light. On API 23 and above it toggles the
 * light-status-bar flag on the decor view. On every API level it then also tries MIUI's window
 * extra flags by reflection, which logs the exception and returns false where that class or method
 * is missing. darkMode true means a dark theme, so both paths switch to light icons.
 */
package com.tellavo.zao.video.view

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import com.galravan.mdlog.MDLog

class StatusBarUtil {
    companion object {
        /**
         * Sets the style of status bar icons
         * @param darkMode whether current theme is dark theme.
         */
        fun setLightStatusBar(activity: Activity, window: Window, darkMode: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                decorView?.also {
                    val uiVisibility = it.systemUiVisibility
                    it.systemUiVisibility = if (darkMode) {
                        // Clearing the bit with and/inv leaves all other system UI flags as they
                        // were.
                        uiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    } else {
                        uiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
            }
            // Runs on every API level, including those below 23 where the decor view flag is
            // skipped.
            applyDarkModeFallback(activity, darkMode)
        }

        private fun applyDarkModeFallback(activity: Activity, darkMode: Boolean) {
            if (darkMode) {
                // The flag is inverted here: a dark theme turns MIUI's dark icons off, and a light
                // theme turns them on.
                setMiuiDarkMode(activity, false)
            } else {
                setMiuiDarkMode(activity, true)
            }
        }

        // Uses MIUI's window extra flags via reflection; returns false where they are unavailable.
        private fun setMiuiDarkMode(activity: Activity, darkMode: Boolean): Boolean {
            val clazz: Class<out Window?> = activity.window.javaClass
            try {
                val layoutParams =
                    Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType)
                extraFlagField.invoke(activity.window,
                    if (darkMode) darkModeFlag else 0,
                    darkModeFlag)
                return true
            } catch (e: Exception) {
                MDLog.printErrStackTrace("ZAO", e)
            }
            return false
        }
    }
}

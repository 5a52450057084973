/*
 * Initializes the player library once and, after that, rewrites URLs through its preload proxy.
 * initPlayer sets the cache directory and a buffer size derived from free space on the data
 * partition. It sets the initialized flag last, so toProxyUrl and PreloadManager act only after
 * every step has completed.
 */
package com.tellavo.zao.videoplayer

import android.os.Environment
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.util.FilePathUtil
import com.mm.player.PlayerManager
import com.dorviria.proxy.ProxyPreload
import java.io.File

open class PlayerConfig {

    companion object {
        private var initialized = false

        fun isInitialized(): Boolean {
            return initialized
        }

        fun initPlayer() {

            PlayerManager.init(AppDirs.getApplication(), "YOUR_PLAYER_APP_KEY")

            val cacheFile = File(FilePathUtil.getZaoDir(), "ijkCache").absolutePath
            PlayerManager.cachePath = cacheFile

            val sdInfo = Environment.getDataDirectory()
            val sdFreeSpace = sdInfo.freeSpace

            // Free bytes are divided by this constant; a result of 300 gives a buffer of 150, and
            // a result of 512 or more gives 500.
            val cacheSize = sdFreeSpace / 10264576
            val buffSize: Long = if (cacheSize < 512) {
                cacheSize / 2
            } else {
                500
            }
            PlayerManager.setBufferSize(buffSize.toInt())
            PlayerManager.setEnabled(true)
            initialized = true
        }

        fun toProxyUrl(sourceUrl: String): String {
            return if (isInitialized()) {
                ProxyPreload.getInstance().proxySwitchPlayURL(sourceUrl, null, null)
            } else sourceUrl
        }
    }
}

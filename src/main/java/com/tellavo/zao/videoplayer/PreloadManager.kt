/*
 * Keeps a list of URLs being preloaded by the player's proxy and reconciles it with each new
 * batch; both methods return immediately until PlayerConfig has been initialized.
 */
package com.tellavo.zao.videoplayer

import android.text.TextUtils
import com.tellavo.zao.util.ZaoLog
import com.mm.player.PlayerManager

class PreloadManager constructor(private val tag: String? = null) {

    private val loadingUrls = ArrayList<String>()

    fun preloadUrls(newUrls: List<String>) {
        if (!PlayerConfig.isInitialized()) {
            return
        }

        ZaoLog.logError("$tag 开始预加载 loadingUrls.size=${loadingUrls.size}  newUrls.size=${newUrls.size}")
        // Every current URL has its preload cancelled, but only those absent from newUrls are
        // removed; kept URLs that are still uncached are preloaded again by the loop below.
        loadingUrls.removeAll {
            ZaoLog.logError("$tag 移除预加载 $it  size=${loadingUrls.size}")
            PlayerManager.getProxy().cancelPreload(it)
            !newUrls.contains(it)
        }
        // Empty URLs are skipped; URLs already in the list are not appended again.
        newUrls.filterNot { TextUtils.isEmpty(it) }.forEach { if (!loadingUrls.contains(it)) loadingUrls.add(it) }

        //开始预加载
        ZaoLog.logError("$tag 最终开始预加载 loadingUrls.size=${loadingUrls.size}")
        for (url in loadingUrls) {
            if (!PlayerManager.getProxy().isCached(url)) {
                ZaoLog.logError("$tag 开始预加载 $url")
                PlayerManager.getProxy().preload(url)
            } else {
                ZaoLog.logError("$tag 已经预加载了 $url")
            }
        }
    }

    fun cancelPreload() {
        if (!PlayerConfig.isInitialized()) {
            return
        }

        // Only uncached URLs are cancelled, yet the whole list is cleared, so a later preloadUrls
        // call starts from an empty list.
        for (url in loadingUrls) {
            if (!PlayerManager.getProxy().isCached(url)) {
                ZaoLog.logError("$tag 取消预加载 $url")
                PlayerManager.getProxy().cancelPreload(url)
            }
        }
        loadingUrls.clear()
    }
}

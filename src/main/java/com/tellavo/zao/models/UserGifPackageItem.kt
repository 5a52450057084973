/*
 * List row carrying a package or a GIF; isPackageItem needs a package and no GIF.
 */
package com.tellavo.zao.models

import com.tellavo.zao.models.db.Gif

class UserGifPackageItem(
    var gifPackage: GifPackage? = null,
    var gif: Gif? = null,
    var hasMore: Boolean = false
) {
    /**
     * 该item 是否是 package
     */
    val isPackageItem
        get() = gifPackage != null && gif == null
}

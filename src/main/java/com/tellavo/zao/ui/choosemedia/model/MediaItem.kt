/*
 * Mutable list entry: view type, optional color resource, bitmap, checked flag.
 */
package com.tellavo.zao.ui.choosemedia.model

import android.graphics.Bitmap

class MediaItem(var viewType: Int, val colorRes: Int? = -1, var bitmap: Bitmap? = null, var checked: Boolean = false) {

    companion object
}

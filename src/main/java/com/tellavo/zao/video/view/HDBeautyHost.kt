/*
 * Supplies HDBeautyBadge with its container view and preview fragment; either may be null.
 */
package com.tellavo.zao.video.view

import android.view.ViewGroup

interface HDBeautyHost {
  fun getContainer(): ViewGroup?
  fun getPreviewFragment(): HDBeautyPreviewFragment?
}

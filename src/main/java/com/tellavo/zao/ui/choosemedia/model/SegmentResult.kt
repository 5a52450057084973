/*
 * Pairs a cropped source bitmap with its segmented bitmap for one result.
 */
package com.tellavo.zao.ui.choosemedia.model

import android.graphics.Bitmap

class SegmentResult(val cropBmp: Bitmap, val segmentBmp: Bitmap) {
}

package com.tellavo.zao.myyh.view

import android.graphics.Bitmap
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Cuts the part of the picked image that the picker marked ([rect], in the image's pixels); the
 * whole image when there is none. [key] names the image in Glide's cache.
 */
class CropTransformation(private val key: String, private val rect: RectF?) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val r = rect ?: return toTransform
        val left = r.left.toInt().coerceIn(0, toTransform.width - 1)
        val top = r.top.toInt().coerceIn(0, toTransform.height - 1)
        val width = (r.right.toInt() - left).coerceIn(1, toTransform.width - left)
        val height = (r.bottom.toInt() - top).coerceIn(1, toTransform.height - top)
        return Bitmap.createBitmap(toTransform, left, top, width, height)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("crop:" + key + ":" + rect).toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is CropTransformation && other.key == key && other.rect == rect

    override fun hashCode(): Int = (key + rect).hashCode()
}

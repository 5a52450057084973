/*
 * Decodes streams into bitmaps using options from createOptions and writes bitmaps out as JPEG
 * files.
 */
package com.tellavo.zao.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.os.Build
import android.util.Log
import java.io.File
import java.io.InputStream
import kotlin.math.max

/**
 * Bitmap 工具方法：解码、创建 Options 与 JPEG 编码
 */

/**
 * 创建各种配置的 BitmapFactory.Options
 * @param inSampleSize 缩小的倍数
 * @param mutable 是否可操作
 */
fun createOptions(inSampleSize: Int = 1, mutable: Boolean = false): BitmapFactory.Options {
    return BitmapFactory.Options().apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB)
        }
        if (inSampleSize != 1) {
            // Values below 1 are raised to 1, so 0 decodes at full size while 4 decodes at a
            // quarter of the width and height.
            this.inSampleSize = max(1, inSampleSize)
        }
        if (mutable) {
            inMutable = true
        }
    }
}

fun InputStream.decodeBitmap(options: BitmapFactory.Options): Bitmap? {
    // 解码失败时记录日志并返回 null
    return kotlin.runCatching {
        // The stream is left open for the caller to close.
        BitmapFactory.decodeStream(this, null, options)
    }.onFailure {
        Log.e("ssss", it.message.toString())
    }.getOrNull()
}


fun Bitmap.encodeJpeg(quality: Int, outputPath: String): Boolean {
    val file = File(outputPath)
    // An existing file is removed first, use closes the stream, and the result is compress's own
    // success flag.
    if (file.exists()) {
        file.delete()
    }
    return file.outputStream().use {
        this.compress(Bitmap.CompressFormat.JPEG, quality, it)
    }
}

/*
 * Pairs an image's Uri with its decoded Bitmap and bytes. Equality and hashing use only the Uri,
 * so two instances for the same Uri count as equal in sets and lists even when their bitmaps
 * differ.
 */
package com.tellavo.zao.myyh.faceselect

import android.graphics.Bitmap
import android.net.Uri

class ImgUploadInfo(
        private val uri: Uri,
        val bitmap: Bitmap,
        val byteArray: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImgUploadInfo

        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return "ImgUploadInfo(uri=" + uri + ", bitmap=" + bitmap + ", byteArray=" + byteArray.contentToString() + ")"
    }


}

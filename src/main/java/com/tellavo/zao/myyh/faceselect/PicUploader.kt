/*
 * Uploads a picture chosen by URI and turns the server's face boxes into cropped face results.
 * uploadPic runs on the IO dispatcher and calls readPicture, which goes through decodeWith.
 * decodeWith opens the URI three times: once for size and MIME type, once for rotation, and once
 * to decode a bitmap, which may be downsampled. Its transform either rescales and re-encodes the
 * image as JPEG or keeps the original bytes. readBytes reads any stream fully into memory.
 */
package com.tellavo.zao.myyh.faceselect

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.taobao.windvane.util.MimeTypeEnum
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.core.createOptions
import com.tellavo.zao.core.decodeBitmap
import com.tellavo.zao.core.encodeJpeg
import com.tellavo.zao.myyh.api.MagicPicApi
import com.tellavo.zao.myyh.bean.MagicPicUploadAndExtraResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.ImageUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.math.max

object PicUploader {
    /**
     * Built on first use and reused for every later upload.
     */
    private val uploadService by lazy {
        ApiClient.createService(MagicPicApi::class.java)
    }

    private fun getService(): MagicPicApi {
        return uploadService
    }

    suspend fun uploadPic(uri: Uri): MagicPicUploadAndExtraResult {
        return withContext(Dispatchers.IO) {
            val picInfo = readPicture(uri)

            val requestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                picInfo.byteArray
            )
            val part = MultipartBody.Part.createFormData(
                "pic", "tmp_name",
                requestBody
            )

            // A null or empty face list means no face was found, and the upload fails.
            val data = getService().uploadImage(part).data
            val bitmap = picInfo.bitmap
            val boxes = data.face
            if (boxes == null || boxes.isEmpty()) {
                throw UploadFailedException("未检测到人脸")
            }
            // One timestamp serves all crops, so file names differ only by the appended index;
            // time 1000 with index 2 gives "10002".
            val time = System.currentTimeMillis()
            MagicPicUploadAndExtraResult(
                guid = data.guid,
                url = data.url,
                previewW = bitmap.width,
                previewH = bitmap.height,
                face = boxes.mapIndexedNotNull { index, position ->
                    if (position.size != 4) return@mapIndexedNotNull null
                    val fileName = time.toString() + index
                    val tmpFile = File(FilePathUtil.getTmpDir(), fileName)
                    // Each box is x, y, width and height, made into right and bottom edges; [10,
                    // 20, 30, 40] becomes Rect(10, 20, 40, 60). Boxes without exactly four values
                    // were skipped just above.
                    MMCVHelper.cropFace(
                        bitmap, index,
                        Rect(
                            position[0], position[1],
                            position[0] + position[2],
                            position[1] + position[3]
                        ), tmpFile, false
                    )
                }
            )
        }
    }

    @Throws(FileNotFoundException::class)
    fun readPicture(uri: Uri): ImgUploadInfo {
        // The lambda gets the decoded bitmap, whether re-encoding is needed, and the rotation read
        // from the stream.
        return decodeWith(uri) { bitmap, bNeedCompress, iOrientation ->
            if (bNeedCompress) {
                //压缩
                val tmpBitmap = ImageUtils2.scaleBitmap(
                    bitmap,
                    MMCVHelper.maxProcessMillis,
                    MMCVHelper.maxProcessMillis, iOrientation, true
                )
                //把图片保存为文件
                val tmpFile = File(FilePathUtil.getTmpDir(), "fusion_img_upload_" + System.currentTimeMillis())
                // The scaled bitmap is written and read back, so the uploaded bytes match the
                // bitmap later used for cropping.
                tmpBitmap.bitmap.encodeJpeg(100, tmpFile.absolutePath)
                val byteArray = FileInputStream(tmpFile).use {
                    readBytes(it)
                }
                tmpFile.delete()
                ImgUploadInfo(uri, tmpBitmap.bitmap, byteArray)
            } else {
                // Here the untouched file bytes are uploaded from a fresh stream, because the
                // decode stream has already been used.
                val stream =
                    AppDirs.getApplication().contentResolver.openInputStream(uri) ?: throw FileNotFoundException()
                ImgUploadInfo(uri, bitmap, stream.use { readBytes(it) })
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun <T> decodeWith(
        uri: Uri,
        transform: (Bitmap, Boolean, Int) -> T
    ): T {
        val context = AppDirs.getApplication()
        val inputStream =
            context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException()
        val options = createOptions()
        // A bounds-only decode fills outWidth, outHeight and outMimeType without building pixels;
        // the larger side sets the scale.
        val max = inputStream.use {
            options.inJustDecodeBounds = true
            it.decodeBitmap(options)
            maxOf(options.outHeight, options.outWidth)
        }
        // Integer truncation: with a limit of 1000, a 3500-pixel side gives 3, and anything within
        // the limit gives 0 or 1.
        val iScale = (max.toFloat() / MMCVHelper.maxProcessMillis).toInt()
        // 检查图片是否合法
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw UploadException("请选择正确的图片文件")
        }
        // Needs a new stream, since the bounds pass consumed and closed the first one.
        val orientation = (AppDirs.getApplication().contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException()).use {
            ImageUtils2.readRotationFromStream(it)
        }
        return (AppDirs.getApplication().contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException()).use {
            val decodeOptions = createOptions()
            //压缩处理
            if (iScale >= 2) {
                decodeOptions.inSampleSize = iScale
            }
            val bitmap = it.decodeBitmap(decodeOptions)
                ?: throw UploadException("请选择正确的图片文件")
            val type = options.outMimeType
            val isJpeg = type == MimeTypeEnum.JPEG.mimeType || type == MimeTypeEnum.JPG.mimeType
            // True only for a JPEG within the limit and without rotation. In that case iScale is
            // at most 1, so the bitmap keeps the same size as the original bytes.
            val scale =
                isJpeg && max(options.outWidth, options.outHeight) <= MMCVHelper.maxProcessMillis && orientation == 0
            transform(bitmap, !scale, orientation)
        }
    }

    @Throws(IOException::class)
    fun readBytes(inputStream: InputStream): ByteArray {
        //4K缓冲
        val buffer = ByteArrayOutputStream(4096)
        val data = ByteArray(4096)
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        var nRead = inputStream.read(data)
        while (nRead != -1) {
            buffer.write(data, 0, nRead)
            nRead = inputStream.read(data)
        }
        buffer.close()
        return buffer.toByteArray()
    }
}

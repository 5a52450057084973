/*
 * Turns the Gif's video into a GIF file. If the video file is missing or empty, it first downloads
 * gif.url through the proxy URL into videoFile. It then converts videoFile into gifFile with
 * GifConverter and emits gifFile once. A failed response, a failed copy or a failed conversion
 * each emit an error with its own message. All steps block, and they run on the thread the
 * Flowable is subscribed on.
 */
package com.tellavo.zao.ui.share.presenter

import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.DownloadApi
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.util.FileUtils
import com.tellavo.zao.util.quantizer.GifConverter
import com.tellavo.zao.videoplayer.PlayerConfig
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File
import java.io.IOException

internal class GifFetcher(private val videoFile: File, private val gifFile: File, private val gif: Gif) : FlowableOnSubscribe<File> {
    @Throws(IOException::class)
    override fun subscribe(e: FlowableEmitter<File>) {
        // A zero-length video file counts as missing, so an empty file left on disk is downloaded
        // again rather than converted.
        if (!videoFile.exists() || videoFile.length() <= 0) {
            val url = PlayerConfig.toProxyUrl(gif.url)
            val call = ApiClient.createService(DownloadApi::class.java)
                    .downloadFile(url)
            val response = call.execute()
            if (response.isSuccessful) {
                val result = response.body()!!
                val success = FileUtils.copyStreamToFile(result.byteStream(), videoFile)
                if (success) {
                    if (GifConverter.convertToGif(videoFile, gifFile)) {
                        e.onNext(gifFile)
                    } else {
                        e.onError(Throwable("convert video to gif failed"))
                    }
                } else {
                    e.onError(Throwable("copy video stream to gif failed"))
                }
            } else {
                e.onError(Throwable("Response failed"))
            }
        } else {
            if (GifConverter.convertToGif(videoFile, gifFile)) {
                e.onNext(gifFile)
            } else {
                e.onError(Throwable("convert video to gif failed"))
            }
        }
        e.onComplete()
    }
}

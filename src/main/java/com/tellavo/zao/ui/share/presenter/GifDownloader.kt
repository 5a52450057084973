/*
 * Downloads the gif's url, passed through PlayerConfig.toProxyUrl, with a blocking execute() call
 * and copies the response body into the target file, then emits that file once. A failed response
 * or a failed copy is emitted as an error with its own message instead. The work runs inside
 * subscribe, so it happens on whichever thread the Flowable is subscribed on.
 */
package com.tellavo.zao.ui.share.presenter

import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.DownloadApi
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.util.FileUtils
import com.tellavo.zao.videoplayer.PlayerConfig
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File
import java.io.IOException

internal class GifDownloader(private val gif: Gif, private val gifFile: File) : FlowableOnSubscribe<File> {
    @Throws(IOException::class)
    override fun subscribe(e: FlowableEmitter<File>) {
        val url = PlayerConfig.toProxyUrl(gif.url)
        val call = ApiClient.createService(DownloadApi::class.java).downloadFile(url)
        val response = call.execute()
        if (response.isSuccessful) {
            val result = response.body()!!
            val success = FileUtils.copyStreamToFile(result.byteStream(), gifFile)
            if (success) {
                e.onNext(gifFile)
            } else {
                e.onError(Throwable("copy video stream to gif failed"))
            }
        } else {
            e.onError(Throwable("Response failed"))
        }
        e.onComplete()
    }
}

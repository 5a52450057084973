/*
 * Turns an image reference into a real-name verification token, then runs the verification and
 * reports the server's verdict. getVerifyInfo downloads remote images to a temporary file, uploads
 * the local file to get a guid, and exchanges that guid for a VerifyInfo. verify passes the token
 * to RPVerify's native flow and, when it finishes, fetches the result for bizId into the returned
 * LiveData. The caller needs a non-null getVerifyInfo result before calling verify. Network and
 * server errors go to BaseSubscriber.ErrorHandler and become null, not exceptions.
 */
package com.tellavo.zao.verify

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.galravan.mdlog.MDLog
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.DownloadApi
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.web.auth.RealNameVerifier
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.FileUtils
import com.tellavo.zao.verify.api.VerifyService
import com.tellavo.zao.verify.bean.VerifyInfo
import com.tellavo.zao.verify.bean.VerifyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import java.io.File
import java.io.IOException

class VerifyViewModel(private val state: SavedStateHandle) : ViewModel() {

    /**
     * Created on first use, so constructing the ViewModel makes no service.
     */
    private val verifyApi: VerifyService by lazy { ApiClient.createService(VerifyService::class.java) }

    init {
        RealNameVerifier.init()
    }

    suspend fun getVerifyInfo(url: String): VerifyInfo? {
        var localPath: String? = url
        if (url.startsWith("https://")) {
            // Remote images are downloaded to a temporary file before uploading
            val outputFile = File(FilePathUtil.getTmpDir(), "verifyPath_" + System.currentTimeMillis())
            val response = try {
                withContext(Dispatchers.IO) { ApiClient.createService(DownloadApi::class.java).downloadFile(url).execute() }
            } catch (e: IOException) {
                BaseSubscriber.ErrorHandler.handleError(e)
                null
            }
            // A failed download (null response), a non-2xx status or a failed copy all leave
            // localPath null, which skips the upload and token steps.
            localPath = if (response == null) {
                null
            } else if (response.isSuccessful) {
                if (withContext(Dispatchers.IO) { FileUtils.copyStreamToFile(response.body()!!.byteStream(), outputFile) }) {
                    outputFile.path
                } else {
                    null
                }
            } else {
                BaseSubscriber.ErrorHandler.handleError(HttpException(response))
                null
            }
        }

        var verifyGUID: String? = null
        if (localPath != null) {
            val bodyPart = MultipartBody.Part.createFormData("pic", "tmp_name", RequestBody.create(MediaType.parse("application/octet-stream"), File(localPath)))
            verifyGUID = try {
                verifyApi.upload(bodyPart).data.guid
            } catch (e: Throwable) {
                BaseSubscriber.ErrorHandler.handleError(e)
                null
            }
        }

        // Only the temporary download is deleted, and it is deleted whether or not the upload
        // worked. A caller's local file is left in place.
        if (url.startsWith("https://") && !localPath.isNullOrEmpty()) {
            File(localPath).delete()
        }

        var verifyInfo: VerifyInfo? = null
        if (verifyGUID != null){
            verifyInfo = try {
                verifyApi.getVerifyToken(verifyGUID).data
            } catch (e: Throwable){
                BaseSubscriber.ErrorHandler.handleError(e)
                null
            }
        }

        // Switches to the main thread, so the caller gets the result there.
        return withContext(Dispatchers.Main) { verifyInfo }
    }

    fun verify(context: Context, verifyInfo: VerifyInfo): LiveData<VerifyResult?> {
        val liveData = MutableLiveData<VerifyResult?>()
        RPVerify.startByNative(context, verifyInfo.verifyToken, object : RPEventListener() {
            override fun onFinish(auditStatus: RPResult?, code: String?, msg: String?) {
                if (auditStatus != null) {
                    when (auditStatus) {
                        RPResult.AUDIT_PASS -> MDLog.i("RPVerify", "AUDIT_PASS")
                        RPResult.AUDIT_FAIL -> MDLog.i("RPVerify", "AUDIT_FAIL")
                        RPResult.AUDIT_NOT -> MDLog.i("RPVerify", "AUDIT_NOT")
                    }
                }
                // The SDK's audit status is only logged. Observers get the server's result for
                // bizId instead, or null if that request fails. Because the request runs in
                // viewModelScope, clearing the ViewModel first cancels it, and the LiveData then
                // never gets a value.
                viewModelScope.launch {
                    val verifyResult = try {
                        verifyApi.getVerifyResult(verifyInfo.bizId).data
                    } catch (e: Throwable) {
                        BaseSubscriber.ErrorHandler.handleError(e)
                        null
                    }

                    // viewModelScope runs on the main dispatcher, so setting value directly is
                    // allowed here.
                    liveData.value = verifyResult
                }
            }
        })

        return liveData
    }
}

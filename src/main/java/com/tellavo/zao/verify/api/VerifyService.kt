/*
 * Declares three suspend Retrofit calls to the account verify endpoints, each returning its
 * payload wrapped in ApiResult. getVerifyToken and getVerifyResult send form-encoded fields, and
 * upload sends one multipart image part. SimpleUploadResult carries a guid and VerifyInfo carries
 * a biz_id, matching the form fields the other two calls take.
 */
package com.tellavo.zao.verify.api

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.verify.bean.SimpleUploadResult
import com.tellavo.zao.verify.bean.VerifyInfo
import com.tellavo.zao.verify.bean.VerifyResult
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface VerifyService {

    @FormUrlEncoded
    @POST("/v1/account/verify/getVerifyToken")
    @Throws(Exception::class)
    suspend fun getVerifyToken(@Field("guid") guid: String): ApiResult<VerifyInfo>

    @Multipart
    @POST("/v1/account/verify/upload")
    suspend fun upload(@Part image:MultipartBody.Part): ApiResult<SimpleUploadResult>

    @FormUrlEncoded
    @POST("/v1/account/verify/getVerifyResult")
    @Throws(Exception::class)
    suspend fun getVerifyResult(@Field("biz_id") biz_id: String): ApiResult<VerifyResult>
}

/*
 * Declares Retrofit endpoints that fetch a video's protected profile and share content inside the
 * app. Each call POSTs its arguments as URL-encoded form fields and returns a Flowable of
 * ApiResult. Callers subscribe to it to run the request.
 */
package com.tellavo.zao.album.api

import com.tellavo.zao.album.model.SafeModeProfile
import com.tellavo.zao.api.ApiResult

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface AlbumApi2 {
    /**
     * Sends the id as the "videoid" field, and the body is parsed into a SafeModeProfile.
     */
    @FormUrlEncoded
    @POST("/v1/production/profile/protect")
    fun getProtectProfile(
        @Field("videoid") videoId : String
    ): Flowable<ApiResult<SafeModeProfile>>

    @FormUrlEncoded
    @POST("/v1/share/inner/pic")
    fun shareToInnerPic(
        @Field("remoteids") remoteIds: String,
        @Field("videoid") videoId: String
    ): Flowable<ApiResult<Any>>

    @FormUrlEncoded
    @POST("/v1/share/inner/video")
    fun shareToInnerVideo(
        @Field("remoteids") remoteIds: String,
        @Field("videoid") videoId: String
    ): Flowable<ApiResult<Any>>

    @FormUrlEncoded
    @POST("/v1/share/inner/video")
    fun shareToInnerVideoCopy(
        @Field("remoteids") remoteIds: String,
        @Field("videoid") videoId: String
    ): Flowable<ApiResult<Any>>
}

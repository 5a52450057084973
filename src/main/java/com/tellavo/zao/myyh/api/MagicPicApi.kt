package com.tellavo.zao.myyh.api

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.myyh.bean.MagicPicUploadResult
import com.tellavo.zao.myyh.bean.RestFreeCount
import com.tellavo.zao.myyh.bean.TaskCheckInfo
import com.tellavo.zao.myyh.bean.TaskInfo
import com.tellavo.zao.myyh.bean.TopData
import com.google.gson.JsonElement
import io.reactivex.Flowable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Every path starts with a slash, so Retrofit resolves it from the host and drops any path in the
 * base URL.
 */
interface MagicPicApi {

    /**
     * 发起视频生成任务.
     */
    @FormUrlEncoded
    @POST("/v1/task/myyh/index")
    suspend fun startTask(@Field("guid") guid: String, @Field("clipid") clipId: String,
                          @Field("face") faceInfo: String, @Field("inQueue") checkUpLoadZip: Int):
            ApiResult<TaskInfo>

    /**
     * 取消任务
     *
     */
    @FormUrlEncoded
    @POST("/v1/task/myyh/cancel")
    suspend fun cancelTask(@Field("taskid") taskId: String): ApiResult<JsonElement>

    /**
     * 校验任务是否执行成功
     */
    @FormUrlEncoded
    @POST("/v1/task/myyh/check")
    suspend fun checkTask(@Field("taskid")taskId: String) : ApiResult<TaskCheckInfo>

    /**
     * This is the only call here that is not suspend, and it posts no fields.
     */
    @POST("/v1/task/myyh/limit")
    fun fetchFreeCount(): Flowable<ApiResult<RestFreeCount>>

    /**
     * 上传图片.
     */
    @Multipart
    @POST("/v1/upload/myyh/index")
    suspend fun uploadImage(@Part imageFile: MultipartBody.Part): ApiResult<MagicPicUploadResult>

    /**
     * This key is spelled clipId, while startTask sends clipid. Keep each spelling as written.
     */
    @FormUrlEncoded
    @POST("/v1/task/check/info")
    suspend fun queryTaskInfo(@Field("clipId") clipId: String) : ApiResult<MakeQueueInfo>

    /** The top section of one magic-image type ("myyh", "dance", "3d_dance"). */
    @FormUrlEncoded
    @POST("/v1/source/motu/top")
    suspend fun fetchTopData(@Field("type") type: String): ApiResult<TopData>

    /**
     * A dance task ("dance" or "3d_dance"): roles holds the role images' guids as a JSON array in
     * slot order, "" for a slot left empty; use_bg keeps the user's own background (2D only).
     */
    @FormUrlEncoded
    @POST("/v1/task/dance/index")
    suspend fun startDanceTask(@Field("type") type: String, @Field("clipid") clipId: String, @Field("roles") roles: String,
                               @Field("use_bg") useBg: Int, @Field("inQueue") inQueue: Int): ApiResult<TaskInfo>
}

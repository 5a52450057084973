package com.tellavo.zao.hdmake.api

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.hdmake.bean.HDCheckResult
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.google.gson.JsonElement
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/*
* 超清合成相关api
 */
interface HDMakeApi {
    /**
     * 发起合成请求
     */
    @POST("/v1/task/beauty/create")
    @FormUrlEncoded
    suspend fun createTask(@Field("video_id") scene: String): ApiResult<Any>

    /**
     * 取消合成
     */
    @POST("/v1/task/beauty/cancel")
    @FormUrlEncoded
    suspend fun cancelTask(@Field("video_id") scene: String): ApiResult<JsonElement>

    /**
     * 获取合成进度
     */
    @POST("/v1/task/beauty/status")
    @FormUrlEncoded
    suspend fun getTaskStatus(@Field("video_id") videoId: String): ApiResult<HDStatusInfo>

    /**
     * 查询合成结果
     */
    @POST("/v1/task/beauty/result")
    @FormUrlEncoded
    suspend fun getTaskResult(@Field("video_id") videoId: String): ApiResult<HDCheckResult>
}

/*
 * Declares the Retrofit endpoints behind the material screens, each a POST returning an RxJava
 * Flowable of ApiResult that ApiClient.subscribeFlowable consumes. Every method that takes an
 * argument sends it as a form-encoded field.
 */
package com.tellavo.zao.material.service

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.models.ThemeModel
import com.tellavo.zao.models.material.AddMaterialUrl
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MaterialService {

    @POST("/v1/content/index/list")
    @FormUrlEncoded
    fun getThemeList(@Field("index") offset: Int,
                     @Field("count") limit: Int): Flowable<ApiResult<PagedResult<ThemeModel>>>

    @POST("/v1/content/index/publish")
    @FormUrlEncoded
    fun publishClip(@Field("clipid") clipId: String): Flowable<ApiResult<Any>>

    @POST("/v1/content/index/remove")
    @FormUrlEncoded
    fun removeClip(@Field("clipid") clipId: String): Flowable<ApiResult<Any>>

    @POST("/v1/content/index/deleteclipbatch")
    @FormUrlEncoded
    fun deleteClipBatch(@Field("clipids")clipId:String):Flowable<ApiResult<Any>>

    @POST("/v1/content/index/button")
    fun getButtonUrl():Flowable<ApiResult<AddMaterialUrl>>

}

/*
 * Retrofit declarations of the album requests, each mapping named form fields to one server path.
 * Each Flowable does no work until a caller subscribes, as MakeAlbumPresenter does through
 * ApiClient. Responses are parsed into typed models, or into a raw JsonElement where the caller
 * only needs to know the request succeeded.
 */
package com.tellavo.zao.album.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.album.AlbumMakeRes;
import com.tellavo.zao.models.album.MakeAlbumListRes;
import com.google.gson.JsonElement;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoints for albums. Each returns a Flowable wrapping an ApiResult.
 */
public interface AlbumApi {

    @FormUrlEncoded
    @POST("/v1/content/index/detail")
    Flowable<ApiResult<MakeAlbumListRes>> getAlbumDetail(
            @Field("clipid") String clipid);

    @FormUrlEncoded
    @POST("/v1/album/source/lists")
    Flowable<ApiResult<MakeAlbumListRes>> getSourceLists(
            @Field("clipid") String clipid, @Field("logmap") String logmap);

    /**
     * inQueue is sent as an int flag; the presenter passes 1 or 0.
     */
    @FormUrlEncoded
    @POST("/v1/task/album/make")
    Flowable<ApiResult<AlbumMakeRes>> makeAlbum(
            @Field("clipid") String clipid,
            @Field("picid") String picid,
            @Field("face") String face,
            @Field("logmap") String logmap,
            @Field("inQueue") int inQueue
    );

    /**
     * Polls a task by its id; the presenter hands the result to the view together with that same
     * id.
     */
    @FormUrlEncoded
    @POST("/v1/task/album/check")
    Flowable<ApiResult<AlbumMakeCheckRes>> checkMakeAlbum(
            @Field("taskid") String taskid);

    /**
     * Several video ids are sent together as one string field.
     */
    @FormUrlEncoded
    @POST("v1/production/operate/remove")
    Flowable<ApiResult<JsonElement>> removeVideos(@Field("videoids") String ids, @Field("id") String clipId);

    @FormUrlEncoded
    @POST("/v1/album/log/piclook")
    Flowable<ApiResult<JsonElement>> logPicLook(@Field("clipid") String ids, @Field("picid") String picId);

    @FormUrlEncoded
    @POST("/v1/content/index/deleteimage")
    Flowable<ApiResult<JsonElement>> deletePicture(@Field("clipid") String clipId, @Field("picid") String picId);

}

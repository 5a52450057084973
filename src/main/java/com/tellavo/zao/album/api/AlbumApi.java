package com.tellavo.zao.album.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.album.AlbumMakeRes;
import com.tellavo.zao.models.album.MakeAlbumListRes;
import com.google.gson.JsonElement;

import d.a.d_2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoints for albums. Each returns a d_2 wrapping an ApiResult.
 */
public interface AlbumApi {

    @FormUrlEncoded
    @POST("/v1/content/index/detail")
    d_2<ApiResult<MakeAlbumListRes>> getAlbumDetail(
            @Field("clipid") String clipid);

    @FormUrlEncoded
    @POST("/v1/album/source/lists")
    d_2<ApiResult<MakeAlbumListRes>> getSourceLists(
            @Field("clipid") String clipid, @Field("logmap") String logmap);

    /**
     * inQueue is sent as an int; the presenter maps true to 1 and false to 0.
     */
    @FormUrlEncoded
    @POST("/v1/task/album/make")
    d_2<ApiResult<AlbumMakeRes>> makeAlbum(
            @Field("clipid") String clipid,
            @Field("picid") String picid,
            @Field("face") String face,
            @Field("logmap") String logmap,
            @Field("inQueue") int inQueue
    );

    @FormUrlEncoded
    @POST("/v1/task/album/check")
    d_2<ApiResult<AlbumMakeCheckRes>> checkMakeAlbum(
            @Field("taskid") String taskid);

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * while the other paths resolve from the host root.
     */
    @FormUrlEncoded
    @POST("v1/production/operate/remove")
    d_2<ApiResult<JsonElement>> removeVideos(@Field("videoids") String ids, @Field("id") String clipId);

    /**
     * The first argument is sent in the clipid field, despite its name.
     */
    @FormUrlEncoded
    @POST("/v1/album/log/piclook")
    d_2<ApiResult<JsonElement>> logPicLook(@Field("clipid") String ids, @Field("picid") String picId);

    @FormUrlEncoded
    @POST("/v1/content/index/deleteimage")
    d_2<ApiResult<JsonElement>> deletePicture(@Field("clipid") String clipId, @Field("picid") String picId);

}

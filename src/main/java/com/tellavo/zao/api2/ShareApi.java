/*
 * Retrofit interface for shared content: paged GIF package and clip lists, share codes resolved to
 * clips, albums or packages, a join check, a task check and a preview score. The paged endpoints
 * wrap PagedResult inside ApiResult, so the envelope's code can be checked before the page is
 * used.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.GifClip;
import com.tellavo.zao.models.GifPackage;
import com.tellavo.zao.models.JoinCheckResult;
import com.tellavo.zao.models.ShareGifClipResult;
import com.tellavo.zao.models.ShareVideoClipResult;
import com.tellavo.zao.models.feature.PreviewScoreRes;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 分享相关接口
 */
public interface ShareApi {
    /**
     * count and index are sent as given. The returned PagedResult carries its own index and remain
     * for the next request.
     */
    @FormUrlEncoded
    @POST("v1/source/lists/package")
    Observable<ApiResult<PagedResult<GifPackage>>> getPackageList(@Field("count") int count, @Field("index") int index);

    @FormUrlEncoded
    @POST("v1/source/lists/gifclip")
    Observable<ApiResult<PagedResult<GifClip>>> getGifClipList(@Field("count") int count, @Field("index") int index, @Field("packageid") String packageid, @Field("clipid") String clipid);

    /**
     * Returns a Call rather than a stream, so nothing is sent until the caller runs execute or
     * enqueue.
     */
    @FormUrlEncoded
    @POST("v1/task/index/check")
    Call<ApiResult<JsonElement>> checkTask(@Field("taskid") String taskId);

    @FormUrlEncoded
    @POST("v1/source/together/check")
    Observable<ApiResult<JoinCheckResult>> checkJoin(@Field("code") String code);

    /**
     * Paths with a leading slash resolve against the base URL's host root, and those without one
     * against the base URL's path.
     */
    @FormUrlEncoded
    @POST("/v1/source/profile/clipcode")
    Flowable<ApiResult<ShareVideoClipResult>> getShareClip(@Field("code") String code);

    @FormUrlEncoded
    @POST("/v1/source/profile/albumcode")
    Flowable<ApiResult<ShareVideoClipResult>> getShareAlbum(@Field("code") String code);

    @FormUrlEncoded
    @POST("/v1/source/gif/packagecode")
    Flowable<ApiResult<ShareGifClipResult>> getSharePackage(@Field("code") String code);

    @FormUrlEncoded
    @POST("/v1/task/config/quality")
    Observable<ApiResult<PreviewScoreRes>> getPreviewScore(@Field("taskid") String taskid);

}

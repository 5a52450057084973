/*
 * Retrofit service for deleting and listing gifs, user videos, album videos and production tasks,
 * and for removing or retrying tasks; all calls are form-encoded POSTs. The paged lists take count
 * and index ints, which are always sent.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.album.model.AlbumProfileRes;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.UserGifPackage;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.models.uservideo.MakeRetryModel;
import com.tellavo.zao.models.uservideo.UservideoListModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VideoApi {



  /**
   * Unlike the other deletes, the ids arrive as a JsonObject in a field named json, not as a
   * videoids string.
   */
  @POST("v1/source/gif/deletebatch")
  @FormUrlEncoded
  Observable<ApiResult<JsonElement>> deleteGifs(@Field("json") JsonObject gifIds);

  @POST("v1/source/user/deletevideobatch")
  @FormUrlEncoded
  Observable<ApiResult<String>> deleteUserVideos(@Field("videoids") String videoIds);

  /**
   * Results come wrapped in a UservideoListModel rather than a PagedResult.
   */
  @POST("v1/production/list/task")
  @FormUrlEncoded
  Observable<ApiResult<UservideoListModel<Video>>> getProductionTasks(@Field("count") int count,
      @Field("index") int index);

  @POST("v1/source/gif/videolist")
  @FormUrlEncoded
  Observable<ApiResult<PagedResult<Gif>>> getPackageGifs(@Field("packageid") String packageId,
      @Field("count") int count, @Field("index") int index);

  @POST("v1/source/gif/packagelist")
  @FormUrlEncoded
  Observable<ApiResult<PagedResult<UserGifPackage>>> getGifPackages(@Field("count") int count,
      @Field("index") int index);

  /**
   * Uses the same videoids form field as deleteUserVideos, sent to the album path instead.
   */
  @POST("v1/album/user/delete")
  @FormUrlEncoded
  Observable<ApiResult<String>> deleteAlbumVideos(@Field("videoids") String videoIds);

  @POST("v1/album/user/profile")
  @FormUrlEncoded
  Flowable<ApiResult<AlbumProfileRes>> getAlbumProfile(@Field("videoids") String videoids);

  @POST("/v1/task/operate/remove")
  @FormUrlEncoded
  Flowable<ApiResult<JSONObject>> removeTask(@Field("taskid") String taskid);

  /**
   * retryTask and retryTaskFlowable post to the same endpoint and differ only in stream type, so
   * each fits the matching subscribe helper in ApiClient.
   */
  @POST("/v1/task/operate/retry")
  @FormUrlEncoded
  Observable<ApiResult<MakeRetryModel>> retryTask(@Field("taskid") String taskid);

  @POST("/v1/task/operate/retry")
  @FormUrlEncoded
  Flowable<ApiResult<MakeRetryModel>> retryTaskFlowable(@Field("taskid") String taskid);
}

/*
 * Retrofit service for creating and querying make tasks, reports and collections, all as
 * form-encoded POSTs. Two methods target the same make endpoint: createMakeTask as a Flowable, and
 * createMakeTaskCall as a Call that also sends inQueue.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.MakeQueueInfo;
import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.models.upload.MakeModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TaskApi {

  /**
   * The int fields are always sent, while Retrofit drops String fields that are null, so a null id
   * is simply left out of the body.
   */
  @POST("/v1/task/make/index")
  @FormUrlEncoded
  Flowable<ApiResult<MakeModel>> createMakeTask(@Field("source") String source,
      @Field("categoryid") String categoryId, @Field("packageid") String justUploadPackageId,
      @Field("clipid") String clipId, @Field("code") String code, @Field("face") String face,
      @Field("module") int module, @Field("must_do") int mustDo, @Field("logmap") String logMap);

  @POST("/v1/task/make/index")
  @FormUrlEncoded
  Call<ApiResult<MakeModel>> createMakeTaskCall(@Field("source") String source,
      @Field("categoryid") String categoryId, @Field("packageid") String justUploadPackageId,
      @Field("clipid") String clipId, @Field("code") String code, @Field("face") String face,
      @Field("module") int module, @Field("must_do") int mustDo, @Field("logmap") String logMap,
      @Field("inQueue") int inQueue);

  /**
   * Field names must match the server exactly: this one is clipId, while the collect calls send
   * clipid.
   */
  @POST("/v1/task/check/info")
  @FormUrlEncoded
  Flowable<ApiResult<MakeQueueInfo>> getTaskQueueInfo(@Field("clipId") String clipId);

  @POST("/v1/user/report/index")
  @FormUrlEncoded
  Flowable<ApiResult<JsonObject>> getUserReportInfo(@Field("remoteid") String remoteid,
      @Field("type") int type);

  /**
   * Here type is a String, while getUserReportInfo and reportClip send it as an int.
   */
  @POST("/v1/setting/report/config")
  @FormUrlEncoded
  Flowable<ApiResult<ArrayList<ReportModel>>> getReportConfig(@Field("type") String type);

  @POST("/v1/task/index/cancel")
  @FormUrlEncoded
  Flowable<ApiResult<JsonElement>> cancelTask(@Field("taskid") String taskid);

  @POST("/v1/setting/report/report")
  @FormUrlEncoded
  Observable<ApiResult<JsonElement>> reportClip(@Field("clipid") String clipId, @Field("type") int type);

  @POST("/v1/user/collect/add")
  @FormUrlEncoded
  Flowable<ApiResult<Object>> addCollect(@Field("clipid") String clipid);

  @POST("/v1/user/collect/del")
  @FormUrlEncoded
  Flowable<ApiResult<Object>> removeCollect(@Field("clipid") String clipid);
}

/*
 * Retrofit service that posts form-encoded client logs, mostly as one pre-serialized string in the
 * logs field, and returns the server's ApiResult.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.google.gson.JsonElement;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogApi {

  @POST("/v1/log/client/action")
  @FormUrlEncoded
  Flowable<ApiResult<JsonElement>> sendActionLogs(@Field("logs") String logs);

  /**
   * Retrofit leaves a null String argument out of the form body.
   */
  @POST("/v1/log/behavior/videoclipglide")
  @FormUrlEncoded
  Flowable<ApiResult<JsonElement>> sendVideoClipGlideLog(@Field("type") String clip,
      @Field("categoryid") String categoryID);

  /**
   * Same endpoint as sendCategoryLogs, but as a Call, which can run synchronously through
   * execute() outside Rx.
   */
  @POST("/v1/log/client/category")
  @FormUrlEncoded
  Call<ApiResult<JsonElement>> sendCategoryLogsCall(@Field("logs") String logs);

  @POST("/v1/log/client/category")
  @FormUrlEncoded
  Flowable<ApiResult<JsonElement>> sendCategoryLogs(@Field("logs") String logs);

  @POST("/v1/log/client/online")
  @FormUrlEncoded
  Flowable<ApiResult> sendOnlineLog(@Field("type") String type);
}

package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.google.gson.JsonElement;

import d.a.d_2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogApi {

  @POST("/v1/log/client/action")
  @FormUrlEncoded
  d_2<ApiResult<JsonElement>> sendActionLogs(@Field("logs") String logs);

  /**
   * The first argument is sent as the type field, not as a clip field.
   */
  @POST("/v1/log/behavior/videoclipglide")
  @FormUrlEncoded
  d_2<ApiResult<JsonElement>> sendVideoClipGlideLog(@Field("type") String clip,
      @Field("categoryid") String categoryID);

  /**
   * Same endpoint as sendCategoryLogs, returned as a Call the caller runs itself.
   */
  @POST("/v1/log/client/category")
  @FormUrlEncoded
  Call<ApiResult<JsonElement>> sendCategoryLogsCall(@Field("logs") String logs);

  @POST("/v1/log/client/category")
  @FormUrlEncoded
  d_2<ApiResult<JsonElement>> sendCategoryLogs(@Field("logs") String logs);

  @POST("/v1/log/client/online")
  @FormUrlEncoded
  d_2<ApiResult> sendOnlineLog(@Field("type") String type);
}

package com.tellavo.zao.subscribe.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.subscribe.bean.Subscription;
import com.tellavo.zao.subscribe.bean.SubscriptionReportConf;
import com.google.gson.JsonElement;

import d.a.d_2;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service for channel subscriptions. Every call except getReportConfigs names the channel
 * through the form field "channel_id".
 */
public interface SubscriptionApi {

  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/profile")
  d_2<ApiResult<Subscription>> getSubscriptionProfile(
      @Field(value = "channel_id") String channelId);

  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/follow")
  d_2<ApiResult<JsonElement>> followChannel(@Field(value = "channel_id") String channelId);

  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/leave")
  d_2<ApiResult<JsonElement>> leaveChannel(@Field(value = "channel_id") String channelId);

  /**
   * The page number goes out as "index" and the page size as "count".
   */
  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/clipList")
  d_2<ApiResult<PagedResult<ClipTheme>>> getClipList(
      @Field(value = "channel_id") String channelId, @Field(value = "index") int page,
      @Field(value = "count") int count);

  /**
   * reportType is sent as "type" and the free text as "content".
   */
  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/report")
  d_2<ApiResult<JsonElement>> reportSubscription(
      @Field(value = "channel_id") String channelId, @Field(value = "type") int reportType,
      @Field(value = "content") String content);

  /**
   * Not form-encoded, since it sends no fields.
   */
  @POST(value = "/v1/relation/subscribe/reportConf")
  d_2<ApiResult<List<SubscriptionReportConf>>> getReportConfigs();
}

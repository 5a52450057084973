/*
 * Declares the Retrofit endpoints for channel subscriptions: reading a channel's profile,
 * following and leaving it, paging through its clips, reporting it, and loading the report
 * options. Every call is a POST that returns a Flowable of ApiResult. All calls except
 * getReportConfigs send the channel id as the channel_id form field.
 */
package com.tellavo.zao.subscribe.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.subscribe.bean.Subscription;
import com.tellavo.zao.subscribe.bean.SubscriptionReportConf;
import com.google.gson.JsonElement;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SubscriptionApi {

  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/profile")
  Flowable<ApiResult<Subscription>> getSubscriptionProfile(
      @Field(value = "channel_id") String channelId);

  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/follow")
  Flowable<ApiResult<JsonElement>> followChannel(@Field(value = "channel_id") String channelId);

  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/leave")
  Flowable<ApiResult<JsonElement>> leaveChannel(@Field(value = "channel_id") String channelId);

  /**
   * page is sent under the form key index and count as the page size, and the items come back as a
   * PagedResult of ClipTheme.
   */
  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/clipList")
  Flowable<ApiResult<PagedResult<ClipTheme>>> getClipList(
      @Field(value = "channel_id") String channelId, @Field(value = "index") int page,
      @Field(value = "count") int count);

  /**
   * reportType is sent under the form key type, the same JSON key from which
   * SubscriptionReportConf reads its type.
   */
  @FormUrlEncoded
  @POST(value = "/v1/relation/subscribe/report")
  Flowable<ApiResult<JsonElement>> reportSubscription(
      @Field(value = "channel_id") String channelId, @Field(value = "type") int reportType,
      @Field(value = "content") String content);

  @POST(value = "/v1/relation/subscribe/reportConf")
  Flowable<ApiResult<List<SubscriptionReportConf>>> getReportConfigs();
}

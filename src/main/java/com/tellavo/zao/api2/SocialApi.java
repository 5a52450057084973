package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.models.db.OfficialAccount;
import com.tellavo.zao.session.bean.ChatGifType;
import com.tellavo.zao.session.bean.SessionTaskInfo;
import com.tellavo.zao.subscribe.bean.SubscriptionList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import d.a.d_2;
import d.a.i_2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Paths with and without a leading slash resolve to the same URL as long as the base URL has no
 * path segment.
 */
public interface SocialApi {

  /**
   * Retrofit leaves a null field out of the form, so a null id or name is simply missing from the
   * body.
   */
  @POST("/v1/user/profile/remark")
  @FormUrlEncoded
  d_2<ApiResult<JsonObject>> updateRemark(@Field("remoteid") String id, @Field("name") String remark);

  /**
   * Methods without FormUrlEncoded send a POST with an empty body.
   */
  @POST("v1/relation/friend/lists")
  i_2<ApiResult<PagedResult<User>>> getFriendList();

  /**
   * Int fields are always sent, so 0 goes out as 0 rather than being dropped.
   */
  @POST("/v1/source/gif/featuregif")
  @FormUrlEncoded
  i_2<ApiResult<PagedResult<Expression>>> getFeatureGifs(@Field("count") int count,
      @Field("index") int index);

  @POST("v1/relation/action/add")
  @FormUrlEncoded
  i_2<ApiResult<JsonElement>> addFriend(@Field("remoteid") String id);

  @POST("v1/relation/friend/recommend")
  i_2<ApiResult<PagedResult<User>>> getRecommendedFriends();

  @POST("v1/relation/action/removerecommend")
  @FormUrlEncoded
  i_2<ApiResult<JsonElement>> removeRecommendation(@Field("remoteid") String id);


  @POST("v1/relation/friend/search")
  @FormUrlEncoded
  d_2<ApiResult<SubscriptionList<User>>> searchFriends(@Field("name") String name);

  @POST("v1/relation/friend/waiting")
  i_2<ApiResult<PagedResult<User>>> getWaitingFriends();

  @POST("/v1/relation/friend/blocklist")
  i_2<ApiResult<PagedResult<User>>> getBlockList();

  @POST("v1/relation/action/inviteaccept")
  @FormUrlEncoded
  i_2<ApiResult<JsonElement>> acceptInvite(@Field("code") String invite);

  @POST("/v1/user/chatgif/types")
  d_2<ApiResult<PagedResult<ChatGifType>>> getChatGifTypes();

  @POST("v1/relation/action/agree")
  @FormUrlEncoded
  i_2<ApiResult<JsonElement>> agreeFriend(@Field("remoteid") String remoteId);

  @POST("/v1/source/official/account")
  d_2<ApiResult<PagedResult<OfficialAccount>>> getOfficialAccount();

  @POST("/v1/user/chatgif/typelist")
  @FormUrlEncoded
  d_2<ApiResult<PagedResult<Expression>>> getChatGifCategoryList(@Field("type") int type);


  @POST("v1/relation/action/refuse")
  @FormUrlEncoded
  i_2<ApiResult<JsonObject>> refuseFriend(@Field("remoteid") String remoteId);

  @POST("v1/relation/action/del")
  @FormUrlEncoded
  d_2<ApiResult<JsonObject>> deleteFriend(@Field("remoteid") String remoteId);

  @POST("v1/relation/action/block")
  @FormUrlEncoded
  d_2<ApiResult<JsonObject>> blockFriend(@Field("remoteid") String remoteId);

  @POST("v1/relation/action/unblock")
  @FormUrlEncoded
  i_2<ApiResult<JsonObject>> unblockFriend(@Field("remoteid") String remoteId);

  @POST("/v1/source/gif/sendgif")
  @FormUrlEncoded
  i_2<ApiResult<JsonObject>> sendGif(@Field("videoid") String videoId);

  /**
   * Unlike its neighbours, this returns a plain Call, which the caller executes or enqueues and
   * cancels itself. All clip ids travel in the single clipids string.
   */
  @POST("/v1/user/chatgif/checkchatgifs")
  @FormUrlEncoded
  Call<ApiResult<PagedResult<Expression>>> checkChatGifs(@Field("type") int type,
      @Field("clipids") String clipIds);

  @POST("/v1/user/chatgif/retry")
  @FormUrlEncoded
  d_2<ApiResult<SessionTaskInfo>> retryChatGif(@Field("type") int type,
      @Field("clipid") String clipId);

  @POST("/v1/relation/action/getuserbycode")
  @FormUrlEncoded
  d_2<ApiResult<User>> getUserByCode(@Field("code") String userCode);
}

/*
 * Retrofit service for friend relations, profile remarks, official accounts and chat-gif lists;
 * every call is a POST, and calls that target one user by id send it in a remoteid field.
 * Observable and Flowable results go through the Rx call adapter. checkChatGifs instead returns a
 * Call that the caller runs itself, so it needs no subscribe helper.
 */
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

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SocialApi {

  @POST("/v1/user/profile/remark")
  @FormUrlEncoded
  Flowable<ApiResult<JsonObject>> updateRemark(@Field("remoteid") String id, @Field("name") String remark);

  /**
   * This is a bodiless POST. With no leading slash, the path resolves below any path in the base
   * URL, while slash-prefixed paths in this service start at the host root.
   */
  @POST("v1/relation/friend/lists")
  Observable<ApiResult<PagedResult<User>>> getFriendList();

  /**
   * Both ints are always in the form body, unlike String fields, which Retrofit omits when null.
   */
  @POST("/v1/source/gif/featuregif")
  @FormUrlEncoded
  Observable<ApiResult<PagedResult<Expression>>> getFeatureGifs(@Field("count") int count,
      @Field("index") int index);

  @POST("v1/relation/action/add")
  @FormUrlEncoded
  Observable<ApiResult<JsonElement>> addFriend(@Field("remoteid") String id);

  @POST("v1/relation/friend/recommend")
  Observable<ApiResult<PagedResult<User>>> getRecommendedFriends();

  @POST("v1/relation/action/removerecommend")
  @FormUrlEncoded
  Observable<ApiResult<JsonElement>> removeRecommendation(@Field("remoteid") String id);


  /**
   * Unlike the other friend lists here, results come back as a SubscriptionList rather than a
   * PagedResult.
   */
  @POST("v1/relation/friend/search")
  @FormUrlEncoded
  Flowable<ApiResult<SubscriptionList<User>>> searchFriends(@Field("name") String name);

  @POST("v1/relation/friend/waiting")
  Observable<ApiResult<PagedResult<User>>> getWaitingFriends();

  @POST("/v1/relation/friend/blocklist")
  Observable<ApiResult<PagedResult<User>>> getBlockList();

  @POST("v1/relation/action/inviteaccept")
  @FormUrlEncoded
  Observable<ApiResult<JsonElement>> acceptInvite(@Field("code") String invite);

  @POST("/v1/user/chatgif/types")
  Flowable<ApiResult<PagedResult<ChatGifType>>> getChatGifTypes();

  @POST("v1/relation/action/agree")
  @FormUrlEncoded
  Observable<ApiResult<JsonElement>> agreeFriend(@Field("remoteid") String remoteId);

  @POST("/v1/source/official/account")
  Flowable<ApiResult<PagedResult<OfficialAccount>>> getOfficialAccount();

  @POST("/v1/user/chatgif/typelist")
  @FormUrlEncoded
  Flowable<ApiResult<PagedResult<Expression>>> getChatGifCategoryList(@Field("type") int type);


  @POST("v1/relation/action/refuse")
  @FormUrlEncoded
  Observable<ApiResult<JsonObject>> refuseFriend(@Field("remoteid") String remoteId);

  @POST("v1/relation/action/del")
  @FormUrlEncoded
  Flowable<ApiResult<JsonObject>> deleteFriend(@Field("remoteid") String remoteId);

  @POST("v1/relation/action/block")
  @FormUrlEncoded
  Flowable<ApiResult<JsonObject>> blockFriend(@Field("remoteid") String remoteId);

  @POST("v1/relation/action/unblock")
  @FormUrlEncoded
  Observable<ApiResult<JsonObject>> unblockFriend(@Field("remoteid") String remoteId);

  @POST("/v1/source/gif/sendgif")
  @FormUrlEncoded
  Observable<ApiResult<JsonObject>> sendGif(@Field("videoid") String videoId);

  /**
   * All clip ids travel in one string field, formatted by the caller. As a Call, it can be run
   * with execute() on a background thread or with enqueue().
   */
  @POST("/v1/user/chatgif/checkchatgifs")
  @FormUrlEncoded
  Call<ApiResult<PagedResult<Expression>>> checkChatGifs(@Field("type") int type,
      @Field("clipids") String clipIds);

  /**
   * Sends the same type field as checkChatGifs and getChatGifCategoryList, here paired with a
   * single clipid.
   */
  @POST("/v1/user/chatgif/retry")
  @FormUrlEncoded
  Flowable<ApiResult<SessionTaskInfo>> retryChatGif(@Field("type") int type,
      @Field("clipid") String clipId);

  /**
   * Looks a user up by code; acceptInvite posts a field of the same name for an invite.
   */
  @POST("/v1/relation/action/getuserbycode")
  @FormUrlEncoded
  Flowable<ApiResult<User>> getUserByCode(@Field("code") String userCode);
}

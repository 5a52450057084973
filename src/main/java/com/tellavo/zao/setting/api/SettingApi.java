/*
 * Declares a Retrofit interface for the settings endpoints, where each method maps to one POST
 * request and those marked form-url-encoded send their parameters as form fields. Responses arrive
 * wrapped in ApiResult as RxJava Observable or Flowable streams, so the caller chooses threads and
 * subscribes.
 */
package com.tellavo.zao.setting.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.SettingList;
import com.tellavo.zao.setting.bean.UserSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingApi {

  @POST(value = "/v1/setting/user/page")
  Observable<ApiResult<SettingList>> getSettingPage();                  // 查询设置外层页

  @POST(value = "/v1/setting/user/all")
  Flowable<ApiResult<UserSettings>> getUserSettings();      // 查询用户设置

  /**
   * The status goes out here as an int form field, while setTaskFinished below takes it as a
   * String.
   */
  @FormUrlEncoded
  @POST(value = "/v1/setting/user/recommendfriend")
  Flowable<ApiResult<JsonElement>> updateRecommendFriend(@Field("status") int status);    // 更新推荐好友设置

  /**
   * 获取推送设置
   */
  @POST(value = "/v1/setting/notification/all")
  Observable<ApiResult<JsonObject>> getNotificationSettings();

  /**
   * 设置任务完成状态
   */
  @FormUrlEncoded
  @POST(value = "/v1/setting/notification/settaskfinish")
  Observable<ApiResult<JsonElement>> setTaskFinished(@Field("status") String status);

  /**
   * 获取app配置
   */
  @FormUrlEncoded
  @POST(value = "v1/config/appconfig/index")
  Observable<ApiResult<JsonElement>> getAppConfig(@Field("marks") String marks);

}

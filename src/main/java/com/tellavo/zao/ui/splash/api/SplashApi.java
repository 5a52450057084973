/*
 * Declares one form-encoded POST that asks the server for the splash banner configuration, sized
 * to the given pixel width and height.
 */
package com.tellavo.zao.ui.splash.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.ui.splash.model.SplashConfig;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SplashApi {

  @POST("/v1/banner/index/welcome")
  @FormUrlEncoded
  Flowable<ApiResult<SplashConfig>> fetchWelcomeBanner(@Field("width") int width,
      @Field("height") int height);
}

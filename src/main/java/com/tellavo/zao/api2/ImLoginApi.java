/*
 * Retrofit service with one bodiless POST that returns an ApiResult wrapping an ImToken.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.im.ImToken;

import io.reactivex.Flowable;

import retrofit2.http.POST;

public interface ImLoginApi {

  @POST("/v1/im/login/indexV1")
  Flowable<ApiResult<ImToken>> getImLoginToken();
}

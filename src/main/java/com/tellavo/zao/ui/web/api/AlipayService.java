package com.tellavo.zao.ui.web.api;

import com.google.gson.JsonObject;

import com.tellavo.zao.api.ApiResult;

import d.a.d_2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 授权协议里的api
 */
public interface AlipayService {

    @POST("/v1/wallet/alipay/appinfo") d_2<ApiResult<JsonObject>> fetchAppInfo();

    @FormUrlEncoded @POST("/v1/wallet/alipay/authorize") d_2<ApiResult> authorize(@Field("auth_code") String authCode);
}

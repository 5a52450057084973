/*
 * Declares the Retrofit calls for Alipay authorization: one fetches the app id, the other posts
 * the auth code that the Alipay SDK hands back.
 */
package com.tellavo.zao.ui.web.api;

import com.google.gson.JsonObject;

import com.tellavo.zao.api.ApiResult;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 授权协议里的api
 */
public interface AlipayService {

    @POST("/v1/wallet/alipay/appinfo") Flowable<ApiResult<JsonObject>> fetchAppInfo();

    /**
     * Sends the auth code as a form field; the raw ApiResult carries no typed data.
     */
    @FormUrlEncoded @POST("/v1/wallet/alipay/authorize") Flowable<ApiResult> authorize(@Field("auth_code") String authCode);
}

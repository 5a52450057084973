package com.tellavo.zao.ui.web.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tellavo.zao.api.ApiResult;

import d.a.d_2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 实名认证Api
 */
public interface VerifyService {

    /**
     * The returned data must hold "verify_token" and "biz_id" strings.
     */
    @FormUrlEncoded @POST("/v1/wallet/verify/start") d_2<ApiResult<JsonObject>> startVerify(@Field("name") String name,
                                                                                             @Field("id_card_number") String idCardNumber);

    /**
     * Sends back the biz_id from startVerify with the code the RP SDK reported.
     */
    @FormUrlEncoded @POST("/v1/wallet/verify/callback") d_2<ApiResult<JsonElement>> callbackVerify(@Field("biz_id") String bizId,
                                                                                                    @Field("code") String code);
}

/*
 * Declares the two Retrofit calls of real-name verification: one starts the check and returns a
 * token, the other reports the verification SDK's outcome back to the server.
 */
package com.tellavo.zao.ui.web.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tellavo.zao.api.ApiResult;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 实名认证Api
 */
public interface VerifyService {

    /**
     * Sends the name and ID card number as form fields; the returned object must hold verify_token
     * and biz_id, which RealNameVerifier reads.
     */
    @FormUrlEncoded @POST("/v1/wallet/verify/start") Flowable<ApiResult<JsonObject>> startVerify(@Field("name") String name,
                                                                                             @Field("id_card_number") String idCardNumber);

    /**
     * Sends back the biz_id from startVerify together with the code that the verification SDK
     * reported.
     */
    @FormUrlEncoded @POST("/v1/wallet/verify/callback") Flowable<ApiResult<JsonElement>> callbackVerify(@Field("biz_id") String bizId,
                                                                                                    @Field("code") String code);
}

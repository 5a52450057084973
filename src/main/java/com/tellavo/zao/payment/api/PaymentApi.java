/*
 * Retrofit declarations for the payment endpoints: creating an order, reading the user's product
 * config and transaction info, and checking a receipt.
 */
package com.tellavo.zao.payment.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.payment.model.UserProductConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PaymentApi {

  @FormUrlEncoded
  @POST("/v1/payment/transaction/pay")
  Flowable<ApiResult<JsonElement>> pay(
      @Field("payType") String payType,
      @Field("productId") String productId
  );

  @POST("/v1/payment/transaction/getUserInfo")
  Flowable<ApiResult<UserProductConfig>> getUserInfo();

  /**
   * This returns a Call instead of a Flowable so the polling loop can execute it synchronously.
   */
  @FormUrlEncoded
  @POST("/v1/payment/receipt/check")
  Call<JsonObject> checkReceipt(@Field("tradeNo") String tradeNo);

  @FormUrlEncoded
  @POST("/v1/payment/transaction/getInfo")
  Flowable<ApiResult<JsonObject>> getTransactionInfo(@Field("userId") String userId);
}

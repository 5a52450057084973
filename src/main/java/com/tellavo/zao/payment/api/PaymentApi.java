package com.tellavo.zao.payment.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.payment.model.UserProductConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import d.a.d_2;

import retrofit2.Call;
import retrofit2.b.c_2;
import retrofit2.b.e_2;
import retrofit2.b.o;

public interface PaymentApi {

  @e_2
  @o(a = "/v1/payment/transaction/pay")
  d_2<ApiResult<JsonElement>> pay(
      @c_2(a = "payType") String payType,
      @c_2(a = "productId") String productId
  );

  @o(a = "/v1/payment/transaction/getUserInfo")
  d_2<ApiResult<UserProductConfig>> getUserInfo();

  /**
   * Returns a plain Call so the poller can run it synchronously and read "ec", "em" and "data"
   * itself.
   */
  @e_2
  @o(a = "/v1/payment/receipt/check")
  Call<JsonObject> checkReceipt(@c_2(a = "tradeNo") String tradeNo);

  @e_2
  @o(a = "/v1/payment/transaction/getInfo")
  d_2<ApiResult<JsonObject>> getTransactionInfo(@c_2(a = "userId") String userId);
}

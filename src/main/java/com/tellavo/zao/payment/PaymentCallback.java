/*
 * Receives the result of creating an order and, on success, the channel ready to pay.
 */
package com.tellavo.zao.payment;

public interface PaymentCallback {

  void onResult(boolean success, int errorCode, String tradeNo, String price, PaymentChannel channel);
}

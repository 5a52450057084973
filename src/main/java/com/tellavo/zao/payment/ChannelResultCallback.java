/*
 * Reports a payment channel's outcome as a success flag plus a message.
 */
package com.tellavo.zao.payment;

public interface ChannelResultCallback {

  void onResult(boolean success, String msg);
}

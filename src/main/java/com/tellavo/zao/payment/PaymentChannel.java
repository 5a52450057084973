/*
 * One payment method that runs its flow from an Activity and reports through a callback.
 */
package com.tellavo.zao.payment;

import android.app.Activity;

public interface PaymentChannel {

  void pay(Activity activity, ChannelResultCallback channelResultCallback);
}

/*
 * Pays through the Alipay SDK with an order string from the server. The blocking payV2 call runs
 * on a Scheduler task, and the outcome is posted back to the Activity's UI thread.
 */
package com.tellavo.zao.payment.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tellavo.zao.payment.ChannelResultCallback;
import com.tellavo.zao.payment.PaymentChannel;
import com.mm.util.thread.Scheduler;

import java.util.Map;

public class AlipayChannel implements PaymentChannel {

  private String orderInfo;

  public AlipayChannel(String orderInfo) {
    this.orderInfo = orderInfo;
  }

  @Override
  public void pay(Activity activity, ChannelResultCallback callback) {
    Scheduler.execute(2, new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the Alipay flow returns; the true flag asks the SDK to show its
        // loading UI.
        Map<String, String> result = alipay.payV2(orderInfo, true);
        Log.i("msp", result.toString());

        String resultStatus = result.get("resultStatus");
        String resultInfo = result.get("result");

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              // Only a resultStatus of "9000" counts as success; any other value, including null,
              // gives a fixed failure message.
              if ("9000".equals(resultStatus)) {
                callback.onResult(true, resultInfo);
              } else {
                callback.onResult(false, "支付宝支付失败");
              }
            }
          }
        });
      }
    });
  }
}

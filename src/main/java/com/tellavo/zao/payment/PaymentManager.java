/*
 * Drives a purchase in two stages. startPayment asks the server to create an order. It turns the
 * returned context into an Alipay or WeChat PaymentChannel and hands that channel, with the trade
 * number and price, to the caller, who then calls pay on it. After the channel reports back,
 * pollServerResult checks the receipt on the server for about ten seconds and, once the receipt is
 * confirmed, updates PremiumManager. The static wechatCallback is the single slot through which a
 * WeChat response reaches whichever WeChat channel paid last.
 */
package com.tellavo.zao.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.payment.alipay.AlipayChannel;
import com.tellavo.zao.payment.api.PaymentApi;
import com.tellavo.zao.payment.premium.PremiumManager;
import com.tellavo.zao.payment.wechat.WechatAppChannel;
import com.tellavo.zao.payment.wechat.WechatContractChannel;
import com.tellavo.zao.payment.wechat.WechatResponseCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mm.util.thread.Scheduler;

import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Objects;

import retrofit2.Response;

public class PaymentManager {

  /**
   * Each WeChat channel's pay() sets this, and its handler clears it after one response, so a
   * later pay() replaces a handler that is still waiting.
   */
  public static WechatResponseCallback wechatCallback;

  public static void startPayment(Context context, String channel, String productId,
      PaymentCallback callback) {

    // The subscription is kept so it can be disposed when a lifecycle-aware context is destroyed,
    // which stops the callback from firing after that.
    DisposableSubscriber disposable = ApiClient.subscribeFlowable(
        ApiClient.createService(PaymentApi.class).pay(channel, productId),
        new BaseSubscriber<ApiResult<JsonElement>>() {

          @Override
          protected void onSuccess(ApiResult<JsonElement> result) {
            JsonObject data = result.getData().getAsJsonObject();
            // This JsonObject shadows the method's Context parameter, so inside onSuccess
            // "context" means the server's payment context.
            JsonObject context = data.get("context").getAsJsonObject();
            String tradeNo = data.get("tradeNo").getAsString();
            String price = context.get("price").getAsString();
            PaymentChannel mChannel;
            // The channel is chosen from the request argument, not the response. WeChat uses the
            // contract flow only when preEntrustwebId is a non-empty string; for example, an
            // absent or "" value selects the app flow.
            if ("alipay".equals(channel)) {
              mChannel = new AlipayChannel(context.get("payInfo").getAsString());
            } else if ("weixin".equals(channel)) {
              if (hasPreEntrustwebId(context)) {
                mChannel = new WechatContractChannel(context);
              } else {
                mChannel = new WechatAppChannel(context);
              }
            } else {
              throw new IllegalArgumentException("invalid channel : " + channel);
            }
            if (callback != null) {
              callback.onResult(true, result.getCode(), tradeNo, price, mChannel);
            }
          }

          // Returns false instead of throwing when the field is JSON null or not a primitive,
          // since getAsString throws in those cases.
          private Boolean hasPreEntrustwebId(JsonObject context) {
            try {
              return context.has("preEntrustwebId") && !TextUtils
                  .isEmpty(context.get("preEntrustwebId").getAsString());
            } catch (Exception e) {
              return false;
            }
          }

          @Override
          protected void onFailure(int code, String message, DialogInfo dialogInfo) {
            if (callback != null) {
              // On failure the caller gets an empty trade number, a price of "0" and no channel.
              callback.onResult(false, code, "", "0", null);
            }
          }
        });

    // Only LifecycleOwner contexts get automatic disposal; for any other context the request runs
    // to completion regardless.
    if (context instanceof LifecycleOwner) {
      ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
          if (event == Lifecycle.Event.ON_DESTROY) {
            disposable.dispose();
          }
        }
      });
    }
  }

  public static void pollServerResult(Context context, String tradeNo,
      ServerCheckCallback callback) {
    // The whole poll runs as a Scheduler task because each receipt check is a blocking Retrofit
    // execute().
    Scheduler.execute(1, new Runnable() {
      @Override
      public void run() {
        boolean result = false;
        long startTime = System.currentTimeMillis();
        String errMsg = null;
        // Poll the receipt check once a second for up to ten seconds.
        while (Math.abs(System.currentTimeMillis() - startTime) < 10 * 1000) {
          try {
            // This is checked each round so that polling stops, without calling back, once the
            // Activity is finishing.
            if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
              MDLog.e("Payment", "serverCheck---loop--finish--skip");
              return;
            }
            // The sleep comes before the request, so the first check happens about one second in
            // and at most about ten checks fit in the window.
            Thread.sleep(1000);
            Response<JsonObject> response = ApiClient.createService(PaymentApi.class).checkReceipt(tradeNo)
                .execute();
            // A non-200 HTTP response is retried on the next round and leaves errMsg unchanged.
            if (response.code() != 200) {
              continue;
            }
            JsonObject json_ = response.body();
            int code = Objects.requireNonNull(json_).get("ec").getAsInt();
            // errMsg keeps the latest server message, so a timeout reports the last one seen, or
            // null if no 200 response arrived.
            errMsg = json_.get("em").getAsString();
            if (code == 200) {
              JsonObject data = json_.get("data").getAsJsonObject();
              if (data.get("success").getAsBoolean()) {
                // activatePremium sets the local flag at once, while syncPremiumStatus refetches
                // the server state asynchronously and may overwrite it later.
                PremiumManager.syncPremiumStatus();
                PremiumManager.activatePremium();
                result = true;
                break;
              }
            }
          } catch (Exception e) {
            // Any exception, such as a missing field or a network error, is swallowed, and the
            // loop retries until time runs out.
            e.printStackTrace();
          }
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
          MDLog.e("Payment", "serverCheck----end---finish--skip");
          return;
        }
        if (callback != null) {
          // This runs on the Scheduler task's thread; this code does not switch to the UI thread.
          callback.onResult(result, errMsg);
        }
      }
    });
  }
}

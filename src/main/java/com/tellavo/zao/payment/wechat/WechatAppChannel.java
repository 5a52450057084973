/*
 * Pays through the WeChat app using the prepay parameters from the server's payment context. pay
 * first checks that the installed WeChat supports payment. It then installs a one-shot response
 * handler in PaymentManager.wechatCallback and builds and sends a PayReq. The outcome arrives
 * later, when WeChat's response is passed to that handler.
 */
package com.tellavo.zao.payment.wechat;

import android.app.Activity;

import com.tellavo.zao.payment.ChannelResultCallback;
import com.tellavo.zao.payment.PaymentChannel;
import com.tellavo.zao.payment.PaymentManager;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatAppChannel implements PaymentChannel {

  JsonObject params;

  public WechatAppChannel(JsonObject context) {
    params = context;
  }

  @Override
  public void pay(Activity activity, ChannelResultCallback callback) {
    IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);

    // Below this support level, the callback gets a fixed failure message and no handler is
    // installed.
    if (msgApi.getWXAppSupportAPI() < 570425345) {
      //判断当前版本微信是否支持微信支付
      if (callback != null) {
        callback.onResult(false, "您未安装最新版本微信，不支持微信支付，请安装或升级微信版本");
      }
      return;
    }

    msgApi.registerApp("YOUR_WECHAT_APP_ID");
    // The handler is installed before sendReq so that a response cannot arrive with no handler
    // waiting.
    PaymentManager.wechatCallback = new WechatResponseCallback() {
      @Override
      public void onResp(BaseResp baseResp) {
        // Only ERR_OK is success; a null response or any other code gives a fixed failure message.
        if (callback != null && baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
          callback.onResult(true, baseResp.errStr);
        } else if (callback != null) {
          callback.onResult(false, "微信支付失败");
        }
        PaymentManager.wechatCallback = null;
      }
    };

    try {
      PayReq request = new PayReq();
      request.appId = params.get("appid").getAsString();
      request.partnerId = params.get("partnerid").getAsString();
      request.prepayId = params.get("prepayid").getAsString();
      request.nonceStr = params.get("noncestr").getAsString();
      request.timeStamp = params.get("timestamp").getAsString();
      // The server key is "packages", while the request field is packageValue.
      request.packageValue = params.get("packages").getAsString();
      request.sign = params.get("sign").getAsString();
      msgApi.sendReq(request);
    } catch (Exception e) {
      e.printStackTrace();
      if (callback != null) {
        callback.onResult(false, null);
      }
      PaymentManager.wechatCallback = null;
    }
  }
}

/*
 * Starts a WeChat contract payment by opening a WeChat business webview with the server's
 * preEntrustwebId. It installs a one-shot handler in PaymentManager.wechatCallback, sends the
 * request, and at once reports a pending success, so the caller hears back before WeChat finishes.
 */
package com.tellavo.zao.payment.wechat;

import android.app.Activity;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.payment.ChannelResultCallback;
import com.tellavo.zao.payment.PaymentChannel;
import com.tellavo.zao.payment.PaymentManager;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WechatContractChannel implements PaymentChannel {

  JsonObject params;

  public WechatContractChannel(JsonObject context) {
    this.params = context;
  }

  @Override
  public void pay(Activity activity, ChannelResultCallback resultCallback) {
    // resultCallback is called without a null check, here and below, so callers must pass one. It
    // can fire twice: once as pending and once from this handler.
    PaymentManager.wechatCallback = new WechatResponseCallback() {
      @Override
      public void onResp(BaseResp resp) {
        if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
          MDLog.e("Payment", "WechatContractPayment---onResp---true");
          resultCallback.onResult(true, resp.errStr);
        } else {
          MDLog.e("Payment", "WechatContractPayment---onResp---false");
          resultCallback.onResult(false, "微信支付失败");
        }
        PaymentManager.wechatCallback = null;
      }
    };

    IWXAPI msgApi = WXAPIFactory.createWXAPI(AppDirs.getApplication(), "YOUR_WECHAT_APP_ID", true);

    WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
    req.businessType = 12;
    HashMap<String,String> map=new HashMap<>();
    // PaymentManager only picks this channel when preEntrustwebId is a non-empty string, so this
    // get expects the field to be present.
    map.put("pre_entrustweb_id", params.get("preEntrustwebId").getAsString());
    req.queryInfo=map;
    msgApi.sendReq(req);
    // This success is reported right after sendReq, before any WeChat response; the message marks
    // it as pending.
    resultCallback.onResult(true, "moxie_wxpay_pending");
  }
}

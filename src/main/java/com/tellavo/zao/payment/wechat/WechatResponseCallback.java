package com.tellavo.zao.payment.wechat;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Handler for one WeChat SDK response, delivered through PaymentManager.wechatCallback.
 */
public interface WechatResponseCallback {

  void onResp(BaseResp baseResp);
}

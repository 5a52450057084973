/*
 * Receives payment results from the WeChat SDK. onCreate builds an IWXAPI and passes the launching
 * intent to handleIntent with this activity as handler, and onNewIntent does the same for later
 * intents. onResp forwards matching responses to the callback that PaymentManager holds and then
 * closes the activity.
 */
package com.tellavo.zao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.payment.PaymentManager;
import com.tellavo.zao.payment.wechat.WechatResponseCallback;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
    /**
     * Created in onCreate; onNewIntent depends on it already existing.
     */
    private IWXAPI api;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        MDLog.i("Payment", "WXPayEntryActivity---onCreate");
        
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        // Dispatches the intent's contents to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }
    
    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        MDLog.i("Payment", "WXPayEntryActivity-----onNewIntent");
        // Keeps getIntent in step with the intent that was handled last.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq req) {
        MDLog.i("Payment", "WXPayEntryActivity-----onReq");
    }
    
    //contain the payment result information returned from the wechat
    @Override
    public void onResp(BaseResp resp) {
        MDLog.d("WXPayEntryActivity", "WXPayEntryActivity------onPayFinish, errCode = " + resp.errCode);
        // Only response types 5 and 26 reach the callback; other types are logged and the activity
        // still closes.
        if (resp.getType() == 5 || resp.getType() == 26) {
            MDLog.i("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
            // Read from a static field when the response arrives; if none is set, the result is
            // only logged.
            WechatResponseCallback callback = PaymentManager.wechatCallback;
            if (callback != null) {
                callback.onResp(resp);
            }
        }
        // Runs after every response, whatever its type or errCode.
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MDLog.i("Payment", "WXPayEntryActivity---onResume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MDLog.i("Payment", "WXPayEntryActivity---onPause");
    }
}

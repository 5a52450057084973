/*
 * Runs Alipay account authorization as a chain of three asynchronous steps: ask the server for the
 * app id, open the Alipay SDK's auth page with it, then post the returned auth_code to the server.
 * Each step starts the next one only from its success path. So the AlipayAuthCallback hears true
 * only when the final authorize request succeeds, and hears false from every failure branch along
 * the way. The caller's Activity also serves as the MvpCallback and the Presenter when it
 * implements them; otherwise both are null. The callback may itself be null and is checked before
 * each use.
 */
package com.tellavo.zao.ui.web.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.mvp.Presenter;
import com.tellavo.zao.ui.web.api.AlipayService;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付授权
 */
public class AlipayAuthHelper {
    /**
     * Receives the outcome of the whole chain; the value is true only after the server accepted
     * the auth code.
     */
    public interface AlipayAuthCallback {
        void onResult(boolean success);
    }

    /**
     * Entry point of the chain; the same activity later hosts the Alipay SDK task in
     * launchAlipaySdk.
     */
    public static void startAuth(Activity activity, AlipayAuthCallback callback) {
        MvpCallback mvpCallback = null;
        if (activity instanceof MvpCallback) {
            mvpCallback = (MvpCallback) activity;
        }
        Presenter presenter = null;
        if (activity instanceof Presenter) {
            presenter = (Presenter) activity;
        }
        // The first request of the chain; its subscriber gets the activity as MvpCallback only if
        // the activity implements that interface, and null otherwise.
        io.reactivex.subscribers.DisposableSubscriber disposable = ApiClient.subscribeFlowable(ApiClient.createService(
                AlipayService.class).fetchAppInfo(), new BaseSubscriber<ApiResult<JsonObject>>(mvpCallback) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> result) {
                JsonObject dataJsonObject = result.getData();
                // Reads the appid string from the response data; an empty value ends the flow with
                // false instead of opening the SDK.
                String appId = dataJsonObject.get("appid").getAsString();
                if (!TextUtils.isEmpty(appId)) {
                    launchAlipaySdk(activity, callback, appId);
                } else if (callback!=null){
                    callback.onResult(false);
                }
            }

            @Override
            protected void onFailure(int errorCode, String message, DialogInfo dialogInfo) {
                super.onFailure(errorCode, message, dialogInfo);
                if(callback!=null){
                    callback.onResult(false);
                }
            }
        });
        // When the activity is not a Presenter, or subscribeFlowable returned null, the
        // subscription is simply not tracked.
        if (presenter != null && disposable != null) {
            presenter.addDisposable(disposable);
        }
    }

    /**
     * Builds the Alipay OAuth URL from the given appSecret value and starts OpenAuthTask; the
     * SDK's answer arrives later in the callback below.
     */
    private static void launchAlipaySdk(final Activity activity, final AlipayAuthCallback callback, String appSecret) {
        Map<String, String> authParams = new HashMap<>();
        // Concatenates the value as the app_id query parameter; for example, an app id of 123
        // yields ...app_id=123&scope=auth_user&state=init.
        authParams.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appSecret + "&scope=auth_user&state=init");
        OpenAuthTask authTask = new OpenAuthTask(activity);
        authTask.execute("__zaoappalipaybridge__", OpenAuthTask.BizType.AccountAuth, authParams, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                // Only result code 9000 with a non-empty auth_code in the bundle moves on to the
                // server; any other code, or a missing auth code, reports false.
                if(resultCode==9000){
                    String authCode=bundle.getString("auth_code");
                    if(!TextUtils.isEmpty(authCode)){
                        submitAuthCode(callback,authCode);
                    }else{
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }else{
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        },true);
    }

    /**
     * Final step: posts the auth code and maps the request's success to true and its failure to
     * false.
     */
    private static void submitAuthCode(AlipayAuthCallback callback,String authCode){
        // Held strongly so the callback stays alive until the pending request reports its result.
        final AlipayAuthCallback heldCallback = callback;
        // Unlike the request in startAuth, this subscriber gets no MvpCallback and its
        // subscription is not added to a presenter.
        ApiClient.subscribeFlowable(ApiClient.createService(AlipayService.class).authorize(authCode), new BaseSubscriber<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult response) {
                AlipayAuthCallback callback = heldCallback;
                if (callback!=null) {
                    callback.onResult(true);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage, DialogInfo dialogInfo) {
                AlipayAuthCallback callback = heldCallback;
                if (callback!=null) {
                    callback.onResult(false);
                }
            }
        });
    }

}

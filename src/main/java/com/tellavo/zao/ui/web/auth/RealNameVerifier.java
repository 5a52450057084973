/*
 * Drives real-name verification in three stages. First the server issues a verify_token and a
 * biz_id for the given name and ID number. Then the RPVerify SDK runs the check with that token,
 * and the SDK's result code is sent back to the server with the biz_id. The static initialized
 * flag makes RPVerify.init run on the first verification if init was not called earlier.
 * RealNameCallback hears failure as soon as the first request fails; after that it hears only from
 * notifyServer, whose request outcome decides the boolean.
 */
package com.tellavo.zao.ui.web.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.mvp.Presenter;
import com.tellavo.zao.ui.web.api.VerifyService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 实名认证
 */
public class RealNameVerifier {
    /**
     * Set after the first RPVerify.init so that later init calls skip it; it is volatile so the
     * write is visible across threads.
     */
    private static volatile boolean initialized = false;

    public interface RealNameCallback {
        /**
         * success reflects the server callback; key carries the biz_id and description the SDK
         * code, except that a failed start request passes a null key and "-1".
         */
        void onResult(boolean success, String key, String description);
    }

    /**
     * Initializes RPVerify with the application from AppDirs the first time; repeated calls do
     * nothing once the flag is set.
     */
    public static void init() {
        if (!initialized) {
            RPVerify.init(AppDirs.getApplication());
            initialized = true;
        }
    }

    /**
     * Synchronized on the class object, so concurrent callers enter this method one at a time.
     */
    public static synchronized void startRealNameVerify(final Activity activity, final String realName, final String cardNumber,
                                                        final RealNameCallback callback) {
        // A null activity, or an empty name or card number, returns at once without calling the
        // callback.
        if (activity == null || TextUtils.isEmpty(realName) || TextUtils.isEmpty(cardNumber)) {
            return;
        }

        // Ensures RPVerify is initialized before RPVerify.start can be reached in the success
        // handler.
        init();
        MvpCallback mvpCallback = null;
        if (activity instanceof MvpCallback) {
            mvpCallback = (MvpCallback) activity;
        }
        Presenter presenter = null;
        if (activity instanceof Presenter) {
            presenter = (Presenter) activity;
        }
        io.reactivex.subscribers.DisposableSubscriber disposable = ApiClient.subscribeFlowable(ApiClient.createService(VerifyService.class).startVerify(
                realName, cardNumber), new BaseSubscriber<ApiResult<JsonObject>>(mvpCallback) {
            @Override
            protected void onSuccess(ApiResult<JsonObject> response) {
                JsonObject dataObj = response.getData();
                // The data must hold both verify_token and biz_id; the biz_id is kept for the
                // later notifyServer call.
                String verifyToken = dataObj.get("verify_token").getAsString();
                final String bizId = dataObj.get("biz_id").getAsString();
                // Opens the SDK's verification with the server-issued token; its onFinish delivers
                // the outcome.
                RPVerify.start(activity, verifyToken, new RPEventListener() {
                    @Override
                    public void onFinish(RPResult result, String code, String task) {
                        MDLog.i("ZAO", "ali RP vierfy result : " + result + " " + code);
                        // Passed, failed and intermediate results all go to the server; any other
                        // result falls to default, and then neither the server nor the callback
                        // hears anything.
                        switch (result) {
                            case AUDIT_PASS:   //认证通过
                            case AUDIT_FAIL:   //认证不通过
                            case AUDIT_NOT:   //认证中间态，通知服务端
                                notifyServer(activity, bizId, code, callback);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            protected void onFailure(int errorCode, String message, DialogInfo dialogInfo) {
                super.onFailure(errorCode, message, dialogInfo);
                if (callback != null) {
                    // A null key and the description "-1" mark a failure that happened before the
                    // SDK was started.
                    callback.onResult(false, null, "-1");
                }
            }
        });
        if (presenter != null && disposable != null) {
            presenter.addDisposable(disposable);
        }
    }

    /**
     * Posts the biz_id and the SDK code; the callback gets the same pair, with true or false taken
     * from the request outcome.
     */
    public static void notifyServer(final Activity activity, final String bizId, final String code, final RealNameCallback callback) {
        MvpCallback mvpCallback = null;
        if (activity instanceof MvpCallback) {
            mvpCallback = (MvpCallback) activity;
        }
        Presenter presenter = null;
        if (activity instanceof Presenter) {
            presenter = (Presenter) activity;
        }
        io.reactivex.subscribers.DisposableSubscriber disposable = ApiClient.subscribeFlowable(ApiClient.createService(VerifyService.class).callbackVerify(
                bizId, code), new BaseSubscriber<ApiResult<JsonElement>>(mvpCallback) {
            @Override
            protected void onSuccess(ApiResult<JsonElement> response) {
                if (callback != null) {
                    callback.onResult(true, bizId, code);
                }
            }

            @Override
            protected void onFailure(int errorCode, String message, DialogInfo dialogInfo) {
                super.onFailure(errorCode, message, dialogInfo);
                if (callback != null) {
                    callback.onResult(false, bizId, code);
                }
            }
        });
        if (presenter != null && disposable != null) {
            presenter.addDisposable(disposable);
        }
    }
}

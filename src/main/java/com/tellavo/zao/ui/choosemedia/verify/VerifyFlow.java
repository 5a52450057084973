/*
 * Drives one face verification run and reports its outcome to the server and to a VerifyCallback.
 * startVerify stores the request and either shows a protocol fragment or launches
 * ZaoVerifyActivity. The outcome returns through handleActivityResult, or, on the event-bus path,
 * through requestVerify, which fetches verify info by token and observes the view model's verify
 * result. Both paths end in reportResult, which picks the server call by verifyType and notifies
 * the callback only once that call succeeds. startVerify must run first, because later steps read
 * the token, request code and ids it stores.
 */
package com.tellavo.zao.ui.choosemedia.verify;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.common.EventTracker;
import com.tellavo.zao.core.ResultCallback;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.recorder.verify.VerifyRes;
import com.tellavo.zao.ui.choosemedia.recorder.verify.ZaoVerifyActivity;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.verify.VerifyViewModel;
import com.tellavo.zao.verify.bean.VerifyInfo;
import com.tellavo.zao.verify.bean.VerifyResult;
import com.google.gson.JsonObject;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyFlow {

    private MvpCallback presenter;
    private VerifyViewModel verifyViewModel;
    private VerifyController.VerifyCallback callback;

    private int requestCode;
    private String verifyType;
    private String featureId;
    private String verifyKey;
    private String token;

    public VerifyFlow(MvpCallback presenter, VerifyController.VerifyCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
        // Registration lets onAliVerify receive events posted after the protocol fragment is
        // shown.
        EventBus.register(this);
        // The flow leaves the bus when the screen that owns it is destroyed.
        if (presenter instanceof LifecycleOwner) {
            ((LifecycleOwner) presenter).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        EventBus.unregister(VerifyFlow.this);
                    }
                }
            });
        }
    }

    /**
     * The stored app flag, false by default, selects between the protocol fragment and
     * ZaoVerifyActivity; the fragment path continues only when an AliVerifyEvent arrives later.
     */
    public void startVerify(BaseActivity from, int reqCode, String verifyType, String featureId, String verifyKey, String verifyId, String previewImage) {
        EventTracker.trackFaceValidationStart();
        requestCode = reqCode;
        this.verifyType = verifyType;
        this.featureId = featureId;
        this.verifyKey = verifyKey;
        token = verifyId;

        if (KvStorage.getAppBoolean("use_aliyun_verify", false)) {
            AliVerifyBriefProtocolFragment fragment = new AliVerifyBriefProtocolFragment();
            fragment.show(from.getSupportFragmentManager(), "tag_ali_verify");
        } else {
            ZaoVerifyActivity.start(from, reqCode, verifyId, previewImage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliVerify(AliVerifyEvent event) {
        // A null token means no run has been started, so the event is ignored.
        if (token == null) {
            return;
        }
        // Only continues if the top activity is a BaseActivity, because requestVerify needs its
        // loading lock and lifecycle.
        Activity top = ZaoApp.getTopActivity();
        if (top instanceof BaseActivity) {
            requestVerify((BaseActivity) top);
        }
    }

    public void requestVerify(BaseActivity activity) {
        // The lock id is derived from the token, so the same id unlocks the loading state in every
        // callback below.
        Integer loadId = token.hashCode();
        activity.lockLoading(loadId);

        // Created once, scoped to the first activity passed in, and reused on later calls.
        if (verifyViewModel == null) {
            verifyViewModel = new ViewModelProvider(activity).get(VerifyViewModel.class);
        }

        // Held weakly so the pending request does not keep a finished activity alive; each
        // callback returns early if the activity is gone.
        WeakReference<BaseActivity> activityRef = new WeakReference<>(activity);
        verifyViewModel.getVerifyInfo(token, new ResultCallback<VerifyInfo>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void onSuccess(VerifyInfo verifyInfo) {
                BaseActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (verifyInfo != null) {
                    // The result is observed with the activity as lifecycle owner; each emitted
                    // result unlocks loading and reports, with no VerifyRes available on this
                    // path.
                    verifyViewModel.verify(activity, verifyInfo).observe(activity, new Observer<VerifyResult>() {
                        @Override
                        public void onChanged(VerifyResult verifyResult) {
                            activityRef.get().unlockLoading(loadId);
                            reportResult(null, verifyResult != null && verifyResult.isSucceeded());
                        }
                    });
                } else {
                    // No verify info means nothing is reported; only the loading lock is released.
                    activity.unlockLoading(loadId);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                BaseActivity activity = activityRef.get();
                if (activity != null) {
                    activity.unlockLoading(loadId);
                }
            }
        });
    }

    /**
     * Ignores results for other request codes. An OK result passes only when its VerifyRes code is
     * 0, and a missing VerifyRes counts as a fail. A cancel records code -93 without notifying the
     * callback, and any other result code is dropped.
     */
    public void handleActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                VerifyRes verifyRes = data.getParcelableExtra("zao_key_verify_res");
                reportResult(verifyRes, verifyRes != null && verifyRes.getResultCode() == 0);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                CommonUtil.reportError("zao_verify_errorCode:canceled", "验证失败");
                EventTracker.trackFaceValidationFailed(-93);
            }
        }
    }

    /**
     * Sends the verdict to the server as 1 or 0: verifyType "featureid" uses verifyPublic with the
     * feature id, and any other type uses verifyFeature with the verify key as well. The callback
     * fires only when the request succeeds. A failed request only tracks -92, so the caller gets
     * neither pass nor fail.
     */
    private void reportResult(VerifyRes verifyRes, boolean verifySucc) {
        if ("featureid".equals(verifyType)) {
            ApiClient.subscribe(ApiClient.createService(FeatureApi.class)
                    .verifyPublic(verifySucc ? 1 : 0, featureId), new BaseSubscriber<ApiResult<JsonObject>>(presenter, true) {
                @Override
                protected void onSuccess(ApiResult<JsonObject> result) {
                    if (verifySucc) {
                        notifySuccess();
                        EventTracker.trackFaceValidationPassed();
                    } else {
                        notifyFail();
                        // Uses the activity's result code when one exists, otherwise -91 for the
                        // view-model path.
                        if (verifyRes != null) {
                            EventTracker.trackFaceValidationFailed(verifyRes.getResultCode());
                        } else {
                            EventTracker.trackFaceValidationFailed(-91);
                        }
                    }
                }

                @Override
                protected void onFailure(int errorCode, String errorText, DialogInfo dialogInfo) {
                    super.onFailure(errorCode, errorText, dialogInfo);
                    EventTracker.trackFaceValidationFailed(-92);
                }
            });
        } else {
            ApiClient.subscribe(ApiClient.createService(FeatureApi.class)
                            .verifyFeature(verifyKey, verifySucc ? 1 : 0, featureId),
                    new BaseSubscriber<ApiResult<JsonObject>>(presenter, true) {

                        @Override
                        protected void onSuccess(ApiResult<JsonObject> result) {
                            if (verifySucc) {
                                notifySuccess();
                                EventTracker.trackFaceValidationPassed();
                            } else {
                                notifyFail();
                                if (verifyRes != null) {
                                    // Unlike the featureid branch, this one also reports an error
                                    // text built from the described result code.
                                    CommonUtil.reportError("zao_verify_errorCode:" + VerifyRes.describeCode(verifyRes.getResultCode()), "验证失败");
                                    EventTracker.trackFaceValidationFailed(verifyRes.getResultCode());
                                } else {
                                    CommonUtil.reportError("zao_verify_errorCode:unknown", "验证失败");
                                    EventTracker.trackFaceValidationFailed(-91);
                                }
                            }
                        }

                        @Override
                        protected void onFailure(int errorCode, String errorText, DialogInfo dialogInfo) {
                            super.onFailure(errorCode, errorText, dialogInfo);
                            CommonUtil.reportError("zao_verify_errorCode:net", "验证失败");
                            EventTracker.trackFaceValidationFailed(-92);
                        }
                    });
        }
    }

    /**
     * The callback may be null; both notifiers then do nothing.
     */
    private void notifySuccess() {
        if (callback != null) {
            callback.onVerifyPass();
        }
    }

    private void notifyFail() {
        if (callback != null) {
            callback.onVerifyFail();
        }
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Wraps a VerifyFlow for callers: it caches the ids passed to startVerify and passes on activity
 * results. Its getters choose, based on MMCVHelper.minFaceCount, between the values held by the
 * flow and those cached here.
 */
package com.tellavo.zao.ui.choosemedia.verify;

import android.content.Intent;

import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.mm.util.StringUtils;

public class VerifyController {
    private MvpCallback view;
    private VerifyCallback listener;
    private VerifyFlow verifier;
    private String verifyIdCache;
    private String featureIdCache;
    private String verifyUrlCache;
    private EmptyCallback emptyCallback = new EmptyCallback() {
    };

    public VerifyController(MvpCallback view, VerifyCallback listener) {
        this.view = view;
        this.listener = listener;
        verifier = new VerifyFlow(view, listener);
    }

    /**
     * Same as the full overload with no preview image.
     */
    public void startVerify(BaseActivity from, int reqCode, String verifyType, String featureId, String verifyKey, String verifyId, String verifyUrl) {
        startVerify(from, reqCode, verifyType, featureId, verifyKey, verifyId, verifyUrl, null);
    }

    public void startVerify(BaseActivity from, int reqCode, String verifyType, String featureId, String verifyKey, String verifyId, String verifyUrl, String previewImage) {
        featureIdCache = featureId;
        verifyIdCache = verifyId;
        verifyUrlCache = verifyUrl;
        // Prefers verifyId and falls back to verifyUrl only when verifyId is empty; for example,
        // an empty verifyId with verifyUrl "u" makes the flow's token "u".
        String bestId = StringUtils.isEmpty(verifyId) ? verifyUrl : verifyId;
        verifier.startVerify(from, reqCode, verifyType, featureId, verifyKey, bestId, previewImage);
    }

    public void handleResult(int reqCode, int resultCode, Intent data) {
        verifier.handleActivityResult(reqCode, resultCode, data);
    }

    /**
     * When minFaceCount is 1 the values come from the flow, otherwise from the cache set by the
     * last startVerify, so both are null before any start.
     */
    public String getFeatureId() {
        return MMCVHelper.minFaceCount == 1 ? verifier.getFeatureId() : featureIdCache;
    }

    public String getToken() {
        return MMCVHelper.minFaceCount == 1 ? verifier.getToken() : verifyUrlCache;
    }

    /**
     * In the flow case this returns the same token as getToken, which is verifyId or its verifyUrl
     * fallback.
     */
    public String getPreviewToken() {
        return MMCVHelper.minFaceCount == 1 ? verifier.getToken() : verifyIdCache;
    }


    /**
     * Implemented by the caller and invoked by VerifyFlow only after the server accepted the
     * reported result.
     */
    public interface VerifyCallback {

        void onVerifyPass();

        void onVerifyFail();
    }
}

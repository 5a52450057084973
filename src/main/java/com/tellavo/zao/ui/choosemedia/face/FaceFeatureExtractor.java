/*
 * Wraps a native feature extractor whose model is read from the app's assets. Callers run
 * loadModel, then extractFeatures on image bytes, then release; the fields are volatile so that
 * lifecycle is visible across threads.
 */
package com.tellavo.zao.ui.choosemedia.face;

import android.content.res.AssetManager;

import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.util.ZaoLog;
import com.seldevia.facefeatures.SeldeViaFeatures;

/**
 * 提取人脸特征
 */
public class FaceFeatureExtractor {

    private volatile SeldeViaFeatures extractor;
    private volatile boolean modelLoaded;

    /**
     * 加载模型
     */
    public void loadModel() {
        // After a successful load, further calls return at once. After a failure modelLoaded stays
        // false, so the next call retries and first releases the earlier native instance.
        if (modelLoaded) {
            return;
        }
        if (extractor != null) {
            extractor.Release();
            extractor = null;
        }
        extractor = new SeldeViaFeatures();
        try {
            AssetManager assetManager = AppDirs.getApplication().getAssets();
            modelLoaded = extractor.LoadModel(MMCVHelper.readStream(assetManager.open("half16_wowo-v1.fr-model")));
        } catch (Throwable e) {
            ZaoLog.logDebugTag("FeatureDataConverter", "提取特征Model加载失败");
            ZaoLog.logException("FeatureDataConverter", e);
        }
    }

    /**
     * Returns null when no extractor exists, that is, before loadModel or after release.
     */
    public float[] extractFeatures(byte[] image) {
        return extractor == null ? null : extractor.ExtractFeatures(image);
    }

    public void release() {
        if (extractor != null) {
            extractor.Release();
            extractor = null;
        }
        modelLoaded = false;
    }
}

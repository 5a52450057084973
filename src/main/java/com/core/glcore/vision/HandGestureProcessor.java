/*
 * Runs hand-gesture detection on MMFrames through a HandGesture engine held by a singleton.
 * loadModel remembers the path and creates the engine if needed before loading; reloadModel
 * repeats that with the remembered path, which brings the engine back after release. Before each
 * frame, process copies the base class's mode, level and enabled values, plus gestureType, into
 * one reused params object. The synchronized methods share the instance's lock, so loading,
 * releasing and processing do not overlap.
 */
package com.core.glcore.vision;

import android.text.TextUtils;

import com.momocv.MMFrame;
import com.momocv.handgesture.HandGesture;
import com.momocv.handgesture.HandGestureInfo;
import com.momocv.handgesture.HandGestureParams;

public class HandGestureProcessor extends ProcessorBase {
    private HandGesture handGesture;

    private HandGestureParams params;
    private String modelPath;
    private int gestureType = 0;

    public HandGestureProcessor() {
        params = new HandGestureParams();
    }

    private static class InstanceHolder {
        private static HandGestureProcessor INSTANCE = new HandGestureProcessor();
    }

    public static HandGestureProcessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized boolean loadModel(String modelPath) {
        this.modelPath = modelPath;
        ensureHandGesture();
        if (!TextUtils.isEmpty(modelPath)) {
            // A null or empty path returns false without loading, though the engine has still been
            // created and the path remembered.
            return handGesture.LoadModel(modelPath);
        }
        return false;
    }


    public synchronized void reloadModel() {
        ensureHandGesture();
        if (!TextUtils.isEmpty(this.modelPath)) {
            loadModel(this.modelPath);
        }
    }

    public synchronized void release() {
        if(this.handGesture != null) {
            this.handGesture.Release();
            this.handGesture = null;
        }
    }

    public synchronized Object process(Object input) {

        // Input must be an MMFrame, or the cast throws ClassCastException.
        MMFrame mmframe = (MMFrame) input;
        this.params.restore_degree_ = this.mode;
        this.params.rotate_degree_ = this.level;
        this.params.fliped_show_ = this.enabled;
        this.params.handgesture_type_ = this.gestureType;

        // A new info object per call, so a returned result is not overwritten by later frames;
        // with no engine, null is returned instead.
        HandGestureInfo hgInfo = new HandGestureInfo();

        if (this.handGesture != null) {
            this.handGesture.ProcessFrame(mmframe, params, hgInfo);
            return hgInfo;
        }

        return null;
    }

    public void setGestureType(int gestureType) {
        this.gestureType = gestureType;
    }

    private void ensureHandGesture() {
        if (this.handGesture == null) {
            this.handGesture = new HandGesture();
        }
    }
}

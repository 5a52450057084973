// Stand-in for the native momocv SDK (com.momocv.handgesture.HandGesture): hand gestures.
package com.momocv.handgesture;

import com.momocv.MMFrame;

/** No gesture model here: loading fails and a frame yields no gesture. */
public class HandGesture {
    public boolean LoadModel(String modelPath) {
        return false;
    }

    public boolean ProcessFrame(MMFrame frame, HandGestureParams params, HandGestureInfo info) {
        return false;
    }

    public void Release() {
    }
}

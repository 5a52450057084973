/*
 * Holds a gesture listener that is meant to receive detected boxes as a BoxArray;
 * setGestureDetectorListener replaces the stored listener and cancel drops it.
 */
package com.dorviria.mcamera.mask.gesture;

import com.core.glcore.vision.BoxArray;
import com.core.glcore.vision.FrameResult;

public class CVDetector {


    protected GestureDetectorListener gestureDetectorListener;

    public static interface GestureDetectorListener {
        void gestureDetect(BoxArray ar);
    }

    public void setDetectInterval(int interval) {

    }

    public void setGestureDetectorListener(GestureDetectorListener listener) {
        this.gestureDetectorListener = listener;
    }

    public void setMMCVInfo(FrameResult result) {

    }

    public void startDetect() {

    }

    public void stopDetect() {

    }


    /**
     * After this call, gestureDetectorListener is null until a new listener is set, so any use of
     * the field must check for null.
     */
    public void cancel() {
        gestureDetectorListener = null;
    }


}

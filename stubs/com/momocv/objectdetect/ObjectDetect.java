// Stand-in for the native momocv SDK (com.momocv.objectdetect.ObjectDetect): object detection.
package com.momocv.objectdetect;

import com.momocv.MMFrame;

/** No object model here: loading fails and a frame yields no objects. */
public class ObjectDetect {
    public boolean LoadModel(String modelPath) {
        return false;
    }

    public boolean ProcessFrame(MMFrame frame, ObjectDetectParams params, ObjectDetectInfo info) {
        return false;
    }

    public void Release() {
    }
}

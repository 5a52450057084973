// Stand-in for the native momocv SDK (com.momocv.facerecog4pet.FaceRecog4Pet): pet face recognition.
package com.momocv.facerecog4pet;

import com.momocv.MMFrame;
import com.momocv.videoprocessor.VideoParams;

/** No pet model here: a frame is not recognised (ret_state_ stays at -1) and no feature is made. */
public class FaceRecog4Pet {
    public boolean ProcessFrame(MMFrame frame, VideoParams params, FaceRecog4PetInfo info) {
        info.ret_state_ = -1;
        return false;
    }

    public byte[] getFeature() {
        return null;
    }

    public void Release() {
    }
}

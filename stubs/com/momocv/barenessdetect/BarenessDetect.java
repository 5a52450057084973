// Stand-in for the native momocv SDK (com.momocv.barenessdetect.BarenessDetect): bareness check.
package com.momocv.barenessdetect;

import com.momocv.BaseParams;
import com.momocv.MMFrame;

/** Loads any model bytes; every frame is judged not bare (ret_state_ 0). */
public class BarenessDetect {
    public boolean LoadModel(byte[] model) {
        return model != null && model.length > 0;
    }

    public boolean ProcessFrame(MMFrame frame, BaseParams params, BarenessDetectInfo info) {
        info.ret_state_ = 0;
        return true;
    }

    public void Release() {
    }
}

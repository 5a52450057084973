// Stand-in for the native momocv SDK (com.momocv.express.ExpressParams).
package com.momocv.express;

import com.momocv.BaseParams;

public class ExpressParams extends BaseParams {
    public float[][] origin_landmarks96_;
    public float[][] orig_face_rect_;
    public boolean eyes_switch_;
    public boolean mouth_switch_;
}

// Stand-in for the native momocv SDK (com.momocv.videoprocessor.VideoParams).
package com.momocv.videoprocessor;

import com.momocv.FaceParams;

public class VideoParams extends FaceParams {
    public boolean save_features_;
    public boolean asynchronous_save_features_;
    public boolean expression_switch_;
    public boolean eye_classify_switch_;
    public boolean beauty_switch_;
    public boolean skin_switch_;
    public boolean face_warp_gradual_switch_;
    public int warp_type_;
    public float warp_level1_;
    public float warp_level2_;
}

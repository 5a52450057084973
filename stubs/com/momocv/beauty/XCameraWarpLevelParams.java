// Stand-in for the native momocv SDK (com.momocv.beauty.XCameraWarpLevelParams): per-face warp levels.
package com.momocv.beauty;

public class XCameraWarpLevelParams implements Cloneable {
    public float face_width_;
    public float chin_size_;
    public float chin_length_;
    public float chin_width_;
    public float eye_size_;
    public float nose_lift_;
    public float lip_thickness_;
    public float lip_size_;
    public float eye_tilt_ratio_;
    public float eye_distance_;
    public float nose_size_;
    public float nose_width_;
    public float nose_ridge_width_;
    public float nose_tip_size_;
    public float forehead_ud_;
    public float mm_thin_face_;
    public float brows_thickness_;
    public float short_face_;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

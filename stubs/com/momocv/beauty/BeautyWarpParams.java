// Stand-in for the native momocv SDK (com.momocv.beauty.BeautyWarpParams): input of a face warp.
package com.momocv.beauty;

import com.momocv.BaseParams;

public class BeautyWarpParams extends BaseParams {
    public int image_width_;
    public int image_height_;
    public boolean is_stable_;
    public boolean multifaces_switch_;
    public boolean face_warp_gradual_switch_;
    public int warp_type_;
    public XCameraWarpLevelParams[] warp_level_group_;
    public float[][] landmarks104_;
    public float[][] euler_angle_;
}

// Stand-in for the native momocv SDK (com.momocv.FaceParams): face detection parameters.
package com.momocv;

public class FaceParams extends BaseParams {
    public int max_faces_ = 1;
    public int pose_estimation_type_;
    public boolean detect_single_frame_;
    public boolean use_npd_;
    public boolean use_mix_;
    public boolean npd_accelerate_;
    public boolean asynchronous_face_detect_;
    public boolean do_facedect_corp_center_;
    public int img_crop_type_;
    public int face_alignment_version_;
    public double fov_;
    public double zNear_;
    public double zFar_;
    public boolean debug_on_;
}

// Stand-in for the native SeldeVia face SDK (com.seldevia.facequality.SeldeViaQualityParams).
package com.seldevia.facequality;

import com.seldevia.SeldeViaBaseParams;

public class SeldeViaQualityParams extends SeldeViaBaseParams {
    /** per face: 96 points, interleaved x,y */
    public float[][] multi_origin_landmarks_96_;
    public float[][] multi_euler_angles_;
    public int[] multi_tracking_id_;
    public boolean face_occlusion_switch_;
    public boolean liveness_detect_switch_;
    public boolean motion_blur_detect_switch_;
}

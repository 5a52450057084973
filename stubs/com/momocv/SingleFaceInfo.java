// Stand-in for the native momocv SDK (com.momocv.SingleFaceInfo): one detected face.
package com.momocv;

public class SingleFaceInfo {
    public int tracking_id_;
    /** left, top, right, bottom */
    public float[] face_rect_;
    public float[] orig_face_rect_;
    public float face_rotate_degree_2d_;
    /** 96 points, interleaved x,y */
    public float[] landmarks_96_;
    public float[] orig_landmarks_96_;
    public float[] landmarks_68_;
    public float[] landmarks_104_;
    public float[] orig_landmarks_104_;
    /** 137 x values, then 137 y values */
    public float[] landmarks_137_;
    public float[] orig_landmarks_137_;
    /** pitch, yaw, roll in degrees */
    public float[] euler_angles_;
    public int features_quality_;
    public byte[] features_;
    public float[] camera_matrix_;
    public float[] rotation_matrix_;
    public float[] rotation_vector_;
    public float[] translation_vector_;
    public float[] modelview_matrix_;
    public float[] projection_matrix_opengl_;
}

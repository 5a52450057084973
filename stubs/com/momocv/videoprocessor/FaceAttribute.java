// Stand-in for the native momocv SDK (com.momocv.videoprocessor.FaceAttribute).
package com.momocv.videoprocessor;

public class FaceAttribute {
    public float left_eye_close_prob_;
    public float right_eye_close_prob_;
    public int expression_;
    public int[] skin_threshold_;
    public float[] warped_landmarks68_;
    public float[] warped_landmarks96_;
    public float[] warped_landmarks104_;
}

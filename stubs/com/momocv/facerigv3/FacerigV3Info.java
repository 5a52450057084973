// Stand-in for the native momocv SDK (com.momocv.facerigv3.FacerigV3Info): face rig scores.
package com.momocv.facerigv3;

public class FacerigV3Info {
    public float[] facerigV3_scores_;
}

// Stand-in for the native momocv SDK (com.momocv.videoprocessor.VideoInfo): what VideoProcessor found in a frame.
package com.momocv.videoprocessor;

import com.momocv.SingleFaceInfo;

public class VideoInfo {
    public SingleFaceInfo[] facesinfo_;
    public FaceAttribute[] faces_attributes_;
    public float[] src_warp_points_;
    public float[] dst_warp_points_;
}

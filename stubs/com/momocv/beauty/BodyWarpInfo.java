// Stand-in for the native momocv SDK (com.momocv.beauty.BodyWarpInfo): body warp key points.
package com.momocv.beauty;

public class BodyWarpInfo {
    public float[] src_warp_points_;
    public float[] dst_warp_points_;
}

// Stand-in for the native momocv SDK (com.momocv.beauty.BeautyWarpInfo): face warp key points.
package com.momocv.beauty;

public class BeautyWarpInfo {
    public float[] src_warp_points_;
    public float[] dst_warp_points_;
}

// Stand-in for the native momocv SDK (com.momocv.beauty.BeautyProcessor): face warp.
package com.momocv.beauty;

/** No warp model here: the key points stay as the faces give them, so no warp is reported. */
public class BeautyProcessor {
    public boolean GetWarpKeyPoints(BeautyWarpParams params, BeautyWarpInfo info) {
        return false;
    }

    public void Release() {
    }
}

// Stand-in for the native momocv SDK (com.momocv.datarecycle.DataRecycle): frame sampling.
package com.momocv.datarecycle;

import com.momocv.BaseParams;
import com.momocv.MMFrame;

/** Keeps no frames: nothing is ever reported for recycling. */
public class DataRecycle {
    public boolean ProcessFrame(MMFrame frame, BaseParams params, DataRecycleInfo info) {
        return false;
    }

    public void Release() {
    }
}

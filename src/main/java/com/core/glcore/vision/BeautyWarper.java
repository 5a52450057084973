/*
 * Single shared entry point to a BeautyProcessor that is created on the first getWarpKeyPoints
 * call and freed by release; a call after release builds a new processor. The constructor is
 * private, so getInstance is the only way to reach it.
 */
package com.core.glcore.vision;

import com.momocv.beauty.BeautyProcessor;
import com.momocv.beauty.BeautyWarpInfo;
import com.momocv.beauty.BeautyWarpParams;

import java.util.ArrayList;
import java.util.List;

public final class BeautyWarper {

    private BeautyWarper() {
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * runs once, giving a single instance.
     */
    private static class InstanceHolder {
        private static final BeautyWarper INSTANCE = new BeautyWarper();
    }

    public static BeautyWarper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BeautyProcessor processor;
    private boolean enabled = false;
    private List<String>pathList = new ArrayList<>(2);

    public boolean getWarpKeyPoints(BeautyWarpParams params, BeautyWarpInfo info) {
        if (this.processor == null) {
            this.processor = new BeautyProcessor();
        }

        return this.processor.GetWarpKeyPoints(params,info);
    }

    public void release() {
        if(this.processor != null) {
            this.processor.Release();
            this.processor = null;
        }
    }
}

/*
 * Wraps a native liveness checker. The constructor creates a native object and keeps its handle.
 * The register, remove and frame-check calls each pass that handle down with their arguments, and
 * results come back through the registered CallBack.
 */
package com.dorviria.xscan.alivedetec;

import android.util.Log;

import androidx.annotation.Keep;

public class AliveChecker {

    public long nativeHandle;

    static {
        // Loads the native library when the class is first initialised, before any constructor or
        // native method can run.
        System.loadLibrary("alivedetector");
    }

    @Keep
    public interface CallBack {
        void onBack(int result);
    }

    public AliveChecker(){
        nativeHandle = nativeCreate();
        Log.e("","AliveChecker: ");
    }

    public void registerLivingCheckType(int type, CallBack cb) {
        nativeRegisterLivingCheckType(nativeHandle, type, cb);
    }

    public void removeLivingCheckType(int type) {
        nativeRemoveLivingCheckType(nativeHandle, type);
    }


    public void checkVideoFrameData(float[] rgb, float[] landmark, float x, float y) {
        nativeCheckVideoFrameData(nativeHandle, rgb, landmark, x, y);
    }

    public final native long nativeCreate();

    public final native void nativeRegisterLivingCheckType(long nativeHandle, int type, CallBack cb);

    public final native void nativeRemoveLivingCheckType(long nativeHandle, int type);

    public final native void nativeCheckVideoFrameData(long nativeHandle, float[] rgb, float[] landmark, float x, float y);

    public final native void nativeRelease();

    public void release(){
        nativeRelease();
    }

}

/*
 * Wraps a native smooth-skin object by its address. The static block loads the native libraries,
 * the constructor creates the object, LoadModel supplies model bytes once per object, and
 * ProcessFrame runs the object on a frame and writes into the caller's output object. The address
 * and the loaded flag are guarded by the instance lock. ProcessFrame returns false until a model
 * is loaded, and Release or Create clears that state.
 */
package com.ralvetec.smoothskin;

import com.ralvetec.MoxieMMFrame;
import com.ralvetec.MoxieOsUtils;
import com.ralvetec.MoxieReadFile2Bytes;

public class SmoothSKin {
    static {
        if(MoxieOsUtils.isWindows()){
            System.loadLibrary("mmcv_base");
            System.loadLibrary("moxie_api_base");
            System.loadLibrary("moxie_api_facerecognition");
            System.loadLibrary("moxie_api_smooth_skin");
        }else {
            System.loadLibrary("c++_shared");
            System.loadLibrary("mmcv_base");
            System.loadLibrary("moxie_api_base");
            System.loadLibrary("moxie_api_facerecognition");

            System.loadLibrary("moxie_api_smooth_skin");
        }
    }

    private long mOBJPtr=0;
    private boolean inited=false;
    public SmoothSKin(){
        Create();
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long ptr);
    private static native boolean nativeLoadModel(long ptr, byte[] bytes);
    private static native boolean nativeProcessFrame(long ptr, MoxieMMFrame pin, SmoothSKinParams params, SmoothSKinInfo poutinfo);

    public synchronized void Create() {
        // Releasing first frees any earlier native object, so a second Create also drops the
        // loaded model.
        Release();
        mOBJPtr=nativeCreate();
    }
    public synchronized void Release() {
        if(mOBJPtr!=0){
            nativeRelease(mOBJPtr);
            mOBJPtr=0;
            inited=false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }

    public synchronized boolean LoadModel(String modeldir) {
        // A failed load leaves inited false, so a later call, possibly with another path, can
        // retry.
        if(mOBJPtr!=0&&!inited){
            byte[] data= MoxieReadFile2Bytes.StringPath2Bytes(modeldir);
            inited= nativeLoadModel(mOBJPtr, data);
        }

        return inited;
    }

    public synchronized boolean LoadModel(byte[] data) {
        if(mOBJPtr!=0&&!inited){
            inited= nativeLoadModel(mOBJPtr, data);
        }
        return inited;
    }

    public synchronized boolean ProcessFrame(MoxieMMFrame pin, SmoothSKinParams params, SmoothSKinInfo poutinfo){
        if(mOBJPtr!=0&&inited) {
            return nativeProcessFrame(mOBJPtr, pin, params, poutinfo);
        }
        return false;
    }

}

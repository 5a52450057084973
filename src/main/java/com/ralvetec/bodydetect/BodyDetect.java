/*
 * Wraps a native body-detection object behind a Java handle: the static block loads the native
 * libraries once per class, the constructor creates the native object, LoadModel feeds it model
 * bytes, and ProcessFrame runs it on a frame and fills the caller's output object. The handle and
 * the loaded flag are shared state guarded by the instance lock, and Release frees the handle and
 * clears the flag. If library loading failed, the constructor creates nothing, and LoadModel and
 * ProcessFrame return false.
 */
package com.ralvetec.bodydetect;

import android.util.Log;

import com.ralvetec.MoxieMMFrame;
import com.ralvetec.MoxieOsUtils;
import com.ralvetec.MoxieReadFile2Bytes;

public class BodyDetect {
    /**
     * Set to false only when a non-Windows library load throws. The constructor, LoadModel and
     * ProcessFrame check it.
     */
    private static boolean initok = true;
    static {
        init();
    }
    static boolean init() {
        if(MoxieOsUtils.isWindows()){
            System.loadLibrary("mmcv_base");
            System.loadLibrary("moxie_api_base");
            System.loadLibrary("moxie_api_bodydetect");
            return true;
        }
        // The catch records any load failure here instead of letting it escape the static
        // initializer.
        try{
            System.loadLibrary("c++_shared"); // mnn 必须的库
            System.loadLibrary("MNN");
            System.loadLibrary("MNN_CL"); // mnn opencl
            System.loadLibrary("MNN_Express"); //mnn expression
            System.loadLibrary("mmcv_base");
            System.loadLibrary("moxie_api_base");
            System.loadLibrary("moxie_api_bodydetect");
            return true;
        } catch(Throwable e) {
            Log.e("moxie", "failed to load native library"+e.getMessage());
            initok = false;
            return false;
        }
    }

    private long mOBJPtr=0;
    private boolean inited=false;
    public BodyDetect(){
        if(!initok) {
           return;
        }
        Create();
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long ptr);
    private static native boolean nativeLoadModel(long ptr, byte[] bytes);
    private static native boolean nativeProcessFrame(long ptr, MoxieMMFrame pin, BodyDetectParams params, BodyDetectInfo poutinfo);

    public synchronized void Create() {
        // Freeing any existing object first means a second Create does not keep the old native
        // object. It also resets inited, so the model must be loaded again.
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
        if(!initok) {
            return false;
        }
        // The model is loaded at most once per native object. After success, later calls skip the
        // read and return true. A failed load leaves inited false, so the call can be retried.
        if(mOBJPtr!=0&&!inited){
            byte[] data=MoxieReadFile2Bytes.StringPath2Bytes(modeldir);
            inited= nativeLoadModel(mOBJPtr, data);
        }

        return inited;
    }

    public synchronized boolean LoadModel(byte[] data) {
        if(!initok) {
            return false;
        }
        if(mOBJPtr!=0&&!inited){
            inited= nativeLoadModel(mOBJPtr, data);
        }
        return inited;
    }

    public synchronized boolean ProcessFrame(MoxieMMFrame pin, BodyDetectParams params, BodyDetectInfo poutinfo){
        if(!initok) {
            return false;
        }
        if(mOBJPtr!=0&&inited) {
            return nativeProcessFrame(mOBJPtr, pin, params, poutinfo);
        }
        return false;
    }

}

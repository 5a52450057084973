/*
 * Wraps a native face-feature object by its address. The static block loads the platform's native
 * libraries, and the constructor creates the object. LoadModel supplies model bytes once. The
 * extraction, comparison, alignment and post-processing calls pass that address, together with the
 * caller's frame, parameter and output objects, to native code. The address and the loaded flag
 * are shared state under the instance lock. ExtractFeatures and ExtractFeaturesV2 need a loaded
 * model, while the other native calls need only a created object. Release frees the object and
 * clears the flag.
 */
package com.ralvetec.facefeatures;

import com.ralvetec.MoxieMMFrame;
import com.ralvetec.MoxieOsUtils;
import com.ralvetec.MoxieReadFile2Bytes;

public class MoxieFeatures {
    static {
        if(MoxieOsUtils.isWindows()){
            System.loadLibrary("mmcv_base");
            System.loadLibrary("moxie_api_base");
            System.loadLibrary("moxie_api_facerecognition");
            System.loadLibrary("moxie_api_facefeature");
        }else {
            System.loadLibrary("c++_shared");
            System.loadLibrary("mmcv_base");
            System.loadLibrary("moxie_api_base");
            System.loadLibrary("moxie_api_facerecognition");
            System.loadLibrary("moxie_api_facefeature");
        }
    }

    private long mOBJPtr=0;
    /**
     * True only after nativeLoadModel succeeds on the current native object. Release resets it.
     */
    private boolean inited=false;
    public MoxieFeatures(){
        Create();
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long ptr);
    private static native boolean nativeLoadModel(long ptr, byte[] bytes);
    private static native float[] nativeExtractFeatures(long ptr, byte[] bytes);
    private static native float nativeCompareFeatures(long ptr, float[] feature1, float[] feature2);
    private static native boolean nativeExtractFeatures_v2(long ptr, MoxieMMFrame pin, MoxieFeaturesParams pinparams, MoxieFeaturesInfo poutinfo) ;
    private static native boolean nativeExtractFeatures_v3(long ptr, MoxieMMFrame pin, MoxieFeaturesParams pinparams, MoxieFeaturesInfo poutinfo) ;

    public synchronized void Create() {
        // Releasing first keeps at most one native object per instance, and it also forces the
        // model to be loaded again.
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
        // The file is read only when no model is loaded yet. Once inited is true, the call returns
        // true without touching the path.
        if(mOBJPtr!=0&&!inited){
            byte[] data=MoxieReadFile2Bytes.StringPath2Bytes(modeldir);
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

    /**
     * Returns null when there is no native object or no loaded model.
     */
    public synchronized float[] ExtractFeatures(byte[] data) {
        if(mOBJPtr!=0&&inited) {
            return nativeExtractFeatures(mOBJPtr, data);
        }
        return null;
    }

    public synchronized boolean ExtractFeaturesV2(MoxieMMFrame pin, MoxieFeaturesParams pinparams, MoxieFeaturesInfo poutinfo) {
        if(mOBJPtr!=0&&inited) {
            return nativeExtractFeatures_v2(mOBJPtr, pin, pinparams, poutinfo);
        }
        return false;
    }
    public synchronized boolean ExtractFeaturesV3(MoxieMMFrame pin, MoxieFeaturesParams pinparams, MoxieFeaturesInfo poutinfo) {
        // This call requires only a created native object, not a loaded model, unlike
        // ExtractFeaturesV2.
        if(mOBJPtr!=0) {
            return nativeExtractFeatures_v3(mOBJPtr, pin, pinparams, poutinfo);
        }
        return false;
    }

    /**
     * Does not depend on a loaded model. It returns 0 when no native object exists.
     */
    public synchronized float CompareFeatures(float[] f1, float[] f2) {
        if(mOBJPtr!=0) {
            return nativeCompareFeatures(mOBJPtr, f1, f2);
        }
        return 0;
    }

    private static native byte[] nativeParesBigFeaturesToImgBuf(long ptr, byte[] bigdata) ;
    /**
     * Passes the byte array through to native code and returns null when no native object exists.
     */
    public synchronized byte[] ParesBigFeaturesToImgBuf(byte[] bigdata) {
        if(mOBJPtr!=0) {
            return nativeParesBigFeaturesToImgBuf(mOBJPtr, bigdata);
        }
        return null;
    }

    // 提取对齐后的人脸图像, pin: 输入图形, pinparams: 输入人脸检测和参数, poutinfo: 输出人脸区域
    private native boolean nativeExtractAlignImgFromeFrame(long ptr, MoxieMMFrame pin, MoxieFeaturesParams pinparams,  MoxieFeaturesInfo poutinfo) ;
    /**
     * Needs only a created object. Output goes into poutinfo, and the boolean is the native call's
     * result.
     */
    public synchronized boolean ExtractAlignmentImgFromFrame(MoxieMMFrame pin, MoxieFeaturesParams pinparams,  MoxieFeaturesInfo poutinfo) {
        if(mOBJPtr!=0) {
            return nativeExtractAlignImgFromeFrame(mOBJPtr, pin, pinparams, poutinfo);
        }
        return false;
    }

    //  提取脸型对齐的变换矩阵
    private native boolean nativeExtractTransFromeFrame(long ptr, MoxieMMFrame pin, MoxieFeaturesParams pinparams,  MoxieFeaturesInfo poutinfo) ;
    public synchronized boolean ExtractTransMatixFromFrame(MoxieMMFrame pin, MoxieFeaturesParams pinparams,  MoxieFeaturesInfo poutinfo) {
        if(mOBJPtr!=0) {
            return nativeExtractTransFromeFrame(mOBJPtr, pin, pinparams, poutinfo);
        }
        return false;
    }

    // 美妆的统一后处理
    private native boolean nativeMakeUpPostProc(long ptr, MoxieMMFrame pin, MakeUpPostParams pinparams,  MakeUpPostInfo poutinfo) ;
    /**
     * Uses its own parameter and output types but the same native handle, and like the alignment
     * calls it does not check inited.
     */
    public synchronized boolean MakeUpPostProc(MoxieMMFrame pin, MakeUpPostParams pinparams,  MakeUpPostInfo poutinfo) {
        if(mOBJPtr!=0) {
            return nativeMakeUpPostProc(mOBJPtr, pin, pinparams, poutinfo);
        }
        return false;
    }
}

/*
 * Runs per-frame vision work on a camera preview frame and collects the output in a FrameResult.
 * processFrame first stores the current ResParameter, restore angle and mirror flag. It then feeds
 * the frame to ImageDetectProcess for sampled background checks and lets an optional
 * FrameProcessor build the first result. When face detection or body land is on, it fills in frame
 * geometry and runs face processing and body warp. Body landmarks are computed on a Scheduler
 * thread from a frame copy, so the warp on a later frame uses the most recent finished result, and
 * lock keeps faceProcessor from being released mid-use.
 */
package com.talvetra.moment.mediautils;

import android.graphics.ImageFormat;

import com.core.glcore.settings.FeatureFlags;
import com.core.glcore.settings.ResParameter;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.FacerigHelper;
import com.core.glcore.util.SegmentHelper;
import com.core.glcore.vision.FacerigResult;
import com.core.glcore.vision.FrameHolder;
import com.core.glcore.vision.FrameResult;
import com.core.glcore.vision.VisionParamsHolder;
import com.galravan.mdlog.MDLog;
import com.talvetra.moment.callback.MomentCallbacks;
import com.mm.base.thread.Scheduler;
import com.momocv.beauty.BodyWarpInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;
import com.momocv.facerecog4pet.FaceRecog4Pet;
import com.momocv.facerecog4pet.FaceRecog4PetInfo;
import com.momocv.videoprocessor.VideoParams;

import java.nio.ByteBuffer;
import java.util.List;

public class ImageProcessManager {

    /**
     * Used under lock during face processing and in release, which nulls it.
     */
    private FaceEffectProcessor faceProcessor;
    private ImageDetectProcess imageDetectProcess;
    private BodyWarpProcessor warpProcessor = null;

    /**
     * When both this and faceDetectEnabled are false, processFrame returns null after the
     * background submit.
     */
    private Boolean useBodyLand = false;
    private boolean useRecycleProcess = false;
    private boolean needFeatureData = false;
    private FaceRecog4Pet faceRecog4Pet = null;
    private String barenessModelPath = null;
    private String barenessImagePath = null;
    private boolean isActiveFaceExpressionDetect = false;
    private boolean isEyeClassicSwitch = false;

    private MomentCallbacks.DataCallback featureCallback = null;
    protected MomentCallbacks.PrepareCallback preProcessListener;
    /**
     * Latest finished landmark result. The Scheduler job writes it and processWarp reads it on the
     * frame thread; it is null until the first job completes.
     */
    private volatile BodyLandmarkPostInfo bodyLandmarkInfo;
    /**
     * Private copy of the frame handed to the landmark job, so the caller's array can change while
     * the job runs.
     */
    private byte[] bodyFrameCopy;
    protected Object lock = new Object();
    private boolean isUseDokiBeauty = false;

    private float faceThinScale = 0;
    private float faceEyeScale = 0;
    /**
     * Defaults to 1. setAwlFaceType maps 1 to 9, but this initial value never passes through that
     * mapping.
     */
    private int awlFaceType = 1;

    /**
     * Reused for every face-processing call rather than allocated per frame.
     */
    private FrameHolder cachedFrame;
    /**
     * Reused by each landmark job; only one job runs at a time, as guarded by bodyLandEnabled.
     */
    private FrameHolder bodyFrameHolder = new FrameHolder();
    private VisionParamsHolder cachedFrameConfig;

    /**
     * Duration of the last processFrame call, including calls that return early.
     */
    protected long processTimeMillis = 0;
    /**
     * Latest per-frame parameters. encodeMode and frameCount serve as frame width and height, and
     * startOffset chooses the rotation.
     */
    ResParameter frameConfig;
    private boolean faceDetectEnabled = false;
    /**
     * True when no landmark job is running. processWarp clears it before scheduling a job, and the
     * job sets it back.
     */
    private boolean bodyLandEnabled = true;

    private float warpStrength = 0;
    private float warpThreshold = 0.55f;
    private float warpRadius = 0;

    private int restoreDegree = 0;

    private boolean isFrontCamera = false;

    private MomentCallbacks.FrameProcessor frameProcessor;
    private MomentCallbacks.InfoCallback errorCallback = null;

    /**
     * The ImageDetectProcess created here starts its own handler thread, which lives until
     * release.
     */
    public ImageProcessManager(ResParameter parameter){
        frameConfig = parameter;
        faceProcessor = new FaceEffectProcessor();
        imageDetectProcess = new ImageDetectProcess();
        cachedFrame = new FrameHolder();
        cachedFrameConfig = new VisionParamsHolder(1);
    }

    public void setFeatureCallback(MomentCallbacks.DataCallback callback) {
        this.featureCallback = callback;
    }

    public void setPreProcessListener(MomentCallbacks.PrepareCallback callback){
        this.preProcessListener = callback;
    }

    public void setFrameProcessor(final MomentCallbacks.FrameProcessor frameProcessor){
        this.frameProcessor = frameProcessor;
    }

    /**
     * Applies the stored image path first, then loads the model from the stored model path. Call
     * setBarenessModelPath before this, because a null model path only logs.
     */
    public void initBarenessCheck() {

        if (imageDetectProcess != null){
            imageDetectProcess.setBarenessSavePath(barenessImagePath);
            imageDetectProcess.startBarenessCheck(barenessModelPath);
        }
    }

    public void setBarenessModelPath(String modelPath) {
        barenessModelPath = modelPath;
        MDLog.i("ImageProcess","barenessModelPath = " + barenessModelPath);
    }

    /**
     * Forwarded at once; ImageDetectProcess ignores a null path, keeping any earlier one.
     */
    public void setBarenessImagePath(String imagePath) {
        barenessImagePath = imagePath;
        if (imageDetectProcess != null){
            imageDetectProcess.setBarenessSavePath(barenessImagePath);
        }
        MDLog.i("ImageProcess","barenessImagePath = " + barenessImagePath);
    }

    public void setFaceDetectEnabled(boolean enable){
        faceDetectEnabled = enable;
        MDLog.i("ImageProcess"," doFaceDetected = " + enable);
    }

    public float getWarpStrength(){
        return warpStrength;
    }

    public float getWarpRadius(){
        return warpRadius;
    }

    public void setEffectEnabled(boolean enable){
        if(faceProcessor != null){
            faceProcessor.setEffectEnabled(enable);
        }
    }

    /**
     * Returns the frame's FrameResult, or null when neither face detection nor body land is on.
     * The frame goes to the background detectors regardless of those flags. An attached
     * FrameProcessor's non-null result is reused and extended.
     */
    public FrameResult processFrame(byte[] data, ResParameter parameter, int restoreDegree, boolean mirror){

        long startTime = System.currentTimeMillis();
        this.frameConfig = parameter;
        this.restoreDegree = restoreDegree;
        this.isFrontCamera = mirror;

        if(imageDetectProcess != null) {
            imageDetectProcess.submitFrame(data);
        }

        FrameResult result = null;

        if (frameProcessor != null){
            result = frameProcessor.process(data);
            if (result != null){
                result.refreshFaces();
            }
        }

        // The timing is still recorded on this early return.
        if (!faceDetectEnabled && !useBodyLand) {
            processTimeMillis = System.currentTimeMillis() - startTime;
            return null;
        }

        if (result == null){
            result = new FrameResult();
        }

        result.setFrameIndex(parameter.encodeMode);
        result.setDetectIndex(parameter.frameCount);

        // This rotation rule recurs in the helpers below. Example: startOffset 0 uses
        // restoreDegree, while startOffset 90 gives 270 - 90 = 180.
        if (parameter.startOffset == 0) {
            result.setRotationMode(restoreDegree);
        } else {
            result.setRotationMode(270 - parameter.startOffset);
        }
        result.setCropMode(restoreDegree);
        result.setData(data);
        result.setReady(mirror);

        // Face processing fills result in place; body warp runs afterwards in either case.
        if(faceDetectEnabled){
            processFaceFrame(data,cachedFrame,cachedFrameConfig, result);
        }

        processWarp(data,result);
        processTimeMillis = System.currentTimeMillis() - startTime;
        return result;
    }

    /**
     * Schedules a landmark job when none is running. Then it either applies body warp with the
     * last finished landmarks, or clears the warp info when body land is off.
     */
    private void processWarp(byte[] data,FrameResult result) {
        if (bodyLandEnabled && BodyLandHelper.isUseBodyLand()) {
            // The frame is copied because the landmark job runs later on a Scheduler thread. The
            // copy buffer is reallocated whenever the frame size changes.
            if (bodyFrameCopy == null || bodyFrameCopy.length != data.length) {
                bodyFrameCopy = new byte[data.length];
            }
            System.arraycopy(data, 0, bodyFrameCopy, 0, data.length);
            // Cleared before scheduling, so later frames skip the copy until the job finishes and
            // the copy is never overwritten while it is being read.
            bodyLandEnabled = false;
            Scheduler.execute(2, new Runnable() {
                @Override
                public void run() {
                    if (bodyFrameCopy != null) {
                        processBodyLand(bodyFrameCopy);
                        bodyLandEnabled = true;
                    }
                }
            });
        }

        if (useBodyLand) {
            if (warpProcessor == null) {
                warpProcessor = new BodyWarpProcessor();
            }
            warpProcessor.setWarpParams(warpStrength, warpThreshold, warpRadius);
            // processFrame never passes null here, but the fallback keeps process from receiving
            // null.
            FrameResult targetResult = result == null ? new FrameResult() : result;
            // Geometry comes from the latest frameConfig, using the same startOffset rotation rule
            // as processFrame.
            int width = frameConfig.encodeMode;
            int height = frameConfig.frameCount;
            int rotateDegree;
            if (frameConfig.startOffset == 0) {
                rotateDegree = restoreDegree;
            } else {
                rotateDegree = 270 - frameConfig.startOffset;
            }
            int restoreAngle = restoreDegree;
            boolean isFrontCamera = this.isFrontCamera;
            // bodyLandmarkInfo may still be null before the first job finishes, or may come from
            // an earlier frame.
            warpProcessor.process(targetResult, width, height, rotateDegree, restoreAngle, isFrontCamera, bodyLandmarkInfo);
        } else {
            if(result != null){
                result.setBodyWarpInfo((BodyWarpInfo)null);
            }
        }
    }

    /**
     * Runs on the Scheduler thread. The results go into a new info object, which replaces
     * bodyLandmarkInfo when done, and are published to BodyLandHelper only when the flag is set.
     */
    private void processBodyLand(byte[] data) {
        VisionParamsHolder visionParamsHolder = new VisionParamsHolder(5);
        bodyFrameHolder.setFormat(ImageFormat.NV21);
        bodyFrameHolder.setWidth(frameConfig.encodeMode);
        bodyFrameHolder.setHeight(frameConfig.frameCount);
        // wrap(data).array() returns data itself, so the holder points at the shared copy without
        // copying it again.
        bodyFrameHolder.setDataPtr(ByteBuffer.wrap(data).array());
        bodyFrameHolder.setDataLen(data.length);
        bodyFrameHolder.setStep(frameConfig.encodeMode);
        int rotateDegree;
        if (frameConfig.startOffset == 0) {
            rotateDegree = restoreDegree;
        } else {
            rotateDegree = 270 - frameConfig.startOffset;
        }
        visionParamsHolder.setRotateDegree(rotateDegree);
        visionParamsHolder.setRestoreDegree(restoreDegree);
        visionParamsHolder.setFlipedShow(isFrontCamera);
        visionParamsHolder.setUseTracking(true);

        BodyLandmarkPostInfo landmarkInfo = new BodyLandmarkPostInfo();

        BodyLandHelper.process(bodyFrameHolder,visionParamsHolder,landmarkInfo);
        // The field is assigned only after processing, so processWarp never sees a partly filled
        // object.
        bodyLandmarkInfo = landmarkInfo;

        if (FeatureFlags.isFlagBit2Set()){
            BodyLandHelper.setBodyInfos(landmarkInfo);
        }
    }

    /**
     * The face steps run in a fixed order: the prepare listener, SegmentHelper geometry, face
     * processor preparation, the optional face rig, then pet recognition or face detection with
     * its result applied. Each faceProcessor step holds lock, so release waits for it and the null
     * check sees release's effect.
     */
    private synchronized void processFaceFrame(byte[] data,FrameHolder frame, VisionParamsHolder config, FrameResult result){

        if(preProcessListener != null){
            preProcessListener.onPrepared();
        }

        updateSegmentConfig();

        synchronized (lock){
            if(faceProcessor != null) {
                faceProcessor.prepareFaceProcess(frameConfig,data,frame,config,this.restoreDegree,isFrontCamera,awlFaceType,faceThinScale,faceEyeScale,isActiveFaceExpressionDetect,isEyeClassicSwitch, isUseDokiBeauty);
            }
        }

        if(FacerigHelper.getUseAnimojiFaceRig()){
            FacerigResult facerigResult = FacerigHelper.process(frame,config);

            if(facerigResult != null){
                result.setFacerigResult(facerigResult);
            }
        }

        // Set after preparation and the face rig step and before detection, which reads config.
        config.setFaceAlignmentVersion(2);

        // In recycle mode the normal face detection is skipped, and the result's warp points are
        // cleared below.
        if (useRecycleProcess) {
            detectPetFace(frame, config);
        }else{
            synchronized (lock){
                if(faceProcessor != null){
                    faceProcessor.detectFace(frame,config,result,awlFaceType);
                    faceProcessor.applyFaceResult(config,result,isUseDokiBeauty);
                }
            }
        }

        if (useRecycleProcess) {
            result.setSrcWarpPoints((float[]) null);
            result.setDstWarpPoints((float[]) null);
        }
    }

    public long getProcessTimeMillis() {

        return processTimeMillis;
    }

    /**
     * Runs pet recognition only while a recognizer exists and features are wanted. Every run
     * reports ret_state_ to featureCallback. The first run with state 0 also delivers the feature
     * and clears needFeatureData, so later frames skip recognition until setNeedFeatureData(true).
     */
    private void detectPetFace(FrameHolder frame, VisionParamsHolder config) {
        if (faceRecog4Pet != null && needFeatureData) {
            FaceRecog4PetInfo info = new FaceRecog4PetInfo();
            faceRecog4Pet.ProcessFrame(frame.getMmFrame(), (VideoParams) config.getCurrentParams(), info);
            if (featureCallback != null){
                featureCallback.onIndex(info.ret_state_);
                if (info.ret_state_ == 0){
                    if (needFeatureData){
                        featureCallback.onData(faceRecog4Pet.getFeature());
                        needFeatureData = false;
                    }
                }
            }
        }
    }

    /**
     * Pushes the current width, height, rotation and mirror flag to SegmentHelper before face
     * processing; does nothing while frameConfig is null.
     */
    private void updateSegmentConfig(){
        if(frameConfig != null){
            SegmentHelper.setWidth(frameConfig.encodeMode);
            SegmentHelper.setHeight(frameConfig.frameCount);
            int rotateDegree;
            if (frameConfig.startOffset == 0) {
                rotateDegree = restoreDegree;
            } else {
                rotateDegree = 270 - frameConfig.startOffset;
            }
            SegmentHelper.setRotateDegree(rotateDegree);
            SegmentHelper.setRestoreDegree(restoreDegree);
            SegmentHelper.setIsFrontCamera(isFrontCamera);
        }
    }

    public void setDokiBeautyEnabled(boolean enable){
        isUseDokiBeauty = enable;
        MDLog.i("ImageProcess", "isUseDokiBeauty = "+isUseDokiBeauty);
    }

    public void setAwlFaceType(int type) {
        // Face type 1 is handled as face type 9
        if (type==1) {
            type = 9;
        }

        // Values other than 1 are stored unchanged.
        awlFaceType = type;
        MDLog.i("ImageProcess", "mAwlFaceType = "+awlFaceType);
    }

    public void setFaceThinScale(float scale){
        faceThinScale = scale;
        MDLog.i("ImageProcess", "mFaceThinScale = "+faceThinScale);
    }

    public void setFaceEyeScale(float scale){
        faceEyeScale = scale;
        MDLog.i("ImageProcess", "mFaceEyeScale = "+faceEyeScale);
    }

    public float getFaceThinScale(){
        return faceThinScale;
    }

    public float getFaceEyeScale(){
        return faceEyeScale;
    }

    public void setActiveFaceExpressionDetect(boolean isActive){
        isActiveFaceExpressionDetect = isActive;
        MDLog.i("ImageProcess", "isActiveFaceExpressionDetect = "+isActiveFaceExpressionDetect);
    }
    public void setEyeClassicSwitch(boolean isClassic){
        isEyeClassicSwitch = isClassic;
        MDLog.i("ImageProcess", "isEyeClassicSwitch = "+isEyeClassicSwitch);
    }

    public void setEffectPaths(List<String> effectPaths) {
        if (faceProcessor != null) {
            faceProcessor.setEffectPaths(effectPaths);
        }
    }
    /**
     * Only the background detectors use these values; per-frame processing takes its geometry from
     * each ResParameter instead. The call is ignored after release.
     */
    public void setFrameParams(int width,int height, int rotateDegree,int restoreDegree,boolean isFrontCamera,int imageFormat){

        if(imageDetectProcess != null) {
            imageDetectProcess.setFrameParams(width, height, rotateDegree, restoreDegree, isFrontCamera, imageFormat);

            MDLog.i("ImageProcess","width = " + width + " height = " + height + " rotateDegree = " + rotateDegree +
                    " restorDegree = " + restoreDegree + " isFront = " + isFrontCamera + " imageFormate = " + imageFormat);
        }
    }

    public void setNeedFeatureData(boolean needFeatureData) {
        this.needFeatureData = needFeatureData;
        MDLog.i("ImageProcess","need feature data " + needFeatureData);
    }

    public void setFrameCallback(MomentCallbacks.StateCallback callback){
        if (imageDetectProcess != null) {
            imageDetectProcess.setFrameCallback(callback);
        }
    }

    public void setDetectListener(MomentCallbacks.StopCallback callback) {
        if (imageDetectProcess != null) {
            imageDetectProcess.setDetectListener(callback);
        }
    }

    public void setBarenessCallback(MomentCallbacks.StateCallback callback) {
        if (imageDetectProcess != null) {
            imageDetectProcess.setBarenessCallback(callback);
        }
    }

    public void stopBarenessCheck() {

        if(imageDetectProcess != null){
            imageDetectProcess.stopBarenessCheck();
            MDLog.i("ImageProcess","ImageProcessManager stopBarenessCheck !!!");
        }
    }

    /**
     * Frees the pet recognizer first, then the face processor under lock so an in-progress face
     * step finishes first. Next it frees the background detectors, which quits their thread, then
     * the warp processor and BodyLandHelper. processFrame null-checks faceProcessor and
     * imageDetectProcess afterwards.
     */
    public void release(){
        MDLog.i("ImageProcess","ImageProcessManager release !!!");

        if(faceRecog4Pet != null){
            faceRecog4Pet.Release();
            faceRecog4Pet = null;
        }

        synchronized (lock){
            if (faceProcessor != null){
                faceProcessor.release();
                faceProcessor = null;
            }
        }

        if(imageDetectProcess != null){
            imageDetectProcess.release();
            imageDetectProcess = null;
        }

        if(warpProcessor != null){
            warpProcessor.release();
            warpProcessor = null;
        }

        if(errorCallback != null){
            errorCallback = null;
        }
        BodyLandHelper.release();
    }

    /**
     * Forwards the callback to each sub-processor that exists at call time; after release, only
     * the field is set.
     */
    public void setErrorCallback(MomentCallbacks.InfoCallback callback) {
        errorCallback = callback;

        if(faceProcessor != null){
            faceProcessor.setErrorCallback(errorCallback);
        }

        if(imageDetectProcess != null) {
            imageDetectProcess.setErrorCallback(errorCallback);
        }
    }
}

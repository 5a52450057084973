/*
 * Samples camera frames into one shared buffer and runs two native detectors on a dedicated
 * HandlerThread. One is a recycle detector that saves scored JPEGs. The other is a bareness
 * detector that, on a hit, stops the caller, can save a rotated snapshot, and then unloads itself.
 * submitFrame runs on the caller's thread and copies a frame only when a loaded detector's
 * countdown reaches zero, then posts message 1 or 2 to ImageDetectHandler. The handler's methods
 * read that same frameBuffer together with the size, rotation and format stored by setFrameParams,
 * so those values must be set before frames arrive.
 */
package com.talvetra.moment.mediautils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.core.glcore.info.MediaInfoStore;
import com.core.glcore.util.ImageUtils;
import com.core.glcore.vision.FrameHolder;
import com.core.glcore.vision.VisionParamsHolder;
import com.talvetra.moment.callback.MomentCallbacks;
import com.talvetra.moment.callback.ResultInfo;
import com.galravan.mdlog.MDLog;
import com.momocv.barenessdetect.BarenessDetect;
import com.momocv.barenessdetect.BarenessDetectInfo;
import com.momocv.datarecycle.DataRecycle;
import com.momocv.datarecycle.DataRecycleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageDetectProcess {

    /**
     * Single reusable copy of the latest sampled frame. submitFrame writes it and the handler
     * thread reads its backing array; it is reallocated only when the frame length changes.
     */
    ByteBuffer frameBuffer;
    DataRecycle dataRecycle;
    BarenessDetect  barenessDetect;
    int width = 0;
    int height = 0;
    int rotateDegree = 0;
    int restoreDegree = 0;
    boolean isFrontCamera = false;
    int imageFormat = 0;
    /**
     * Frames left before the next bareness check. It is reset to 22, so a check is posted on every
     * 23rd frame while the detector is loaded.
     */
    int barenessCountdown = 22;
    /**
     * Frames left before the next recycle check. It is reset to 20, so one frame in 21 is posted.
     */
    int detectCountdown = 20;
    /**
     * Counts consecutive type 1 recycle results down from 3; a type 0 result restores it to 3.
     */
    int typeCountdown = 3;
    String savePath = null;
    String barenessSavePath = null;
    /**
     * Recycle frames are posted and processed only while this is positive; each saved and reported
     * capture decrements it.
     */
    int remainingCaptures = 0;
    MomentCallbacks.StateCallback frameCallback = null;
    MomentCallbacks.StopCallback detectListener = null;
    MomentCallbacks.StateCallback barenessCallback = null;
    /**
     * Used only to report a bareness model load failure, with code 1015.
     */
    private MomentCallbacks.InfoCallback errorCallback = null;
    /**
     * The thread is started in the constructor and quit and dropped in release.
     */
    HandlerThread processThread = new HandlerThread("VideoProcessThread");
    ImageDetectHandler handler ;

    /**
     * start must come before getLooper, because getLooper returns null for a thread that is not
     * alive.
     */
    public ImageDetectProcess () {
        processThread.start();
        handler = new ImageDetectHandler(processThread.getLooper());
    }

    public void setFrameCallback(MomentCallbacks.StateCallback callback) {
        frameCallback = callback;
    }

    public void setDetectListener(MomentCallbacks.StopCallback listener) {
        this.detectListener = listener;
    }

    public void setBarenessCallback(MomentCallbacks.StateCallback barenessCallback) {
        this.barenessCallback = barenessCallback;
    }

    /**
     * The buffer is sized by available() and filled by one read. Returns null, after logging, when
     * opening or reading throws.
     */
    private byte[] readFileBytes(String path) {
        FileInputStream inputStream = null;
        byte[] result = null;
        try {
            inputStream = new FileInputStream(path);
            result = new byte[inputStream.available()];
            inputStream.read(result);
            inputStream.close();
        } catch (IOException e) {
            MDLog.i("ImageProcess", e.toString());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MDLog.i("ImageProcess", e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Writes data to filePath, replacing any existing file. Returns true only when write, flush
     * and close all succeed; otherwise it logs and returns false.
     */
    private boolean saveFile(String filePath, byte[] data) {
        boolean result = false;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            result = true;
        } catch (FileNotFoundException e) {
            MDLog.i("ImageProcess", e.toString());
        } catch (IOException e) {
            MDLog.i("ImageProcess", e.toString());
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    MDLog.i("ImageProcess", e.toString());
                }
            }
        }
        return  result;
    }

    /**
     * The thread is quit first, which discards queued messages. Both native detectors are then
     * freed; since processing methods share this monitor, a running check finishes before release
     * proceeds.
     */
    public synchronized void release() {

        if (processThread != null){
            processThread.quit();
            handler = null;
            processThread = null;
        }

        if (dataRecycle != null) {
            dataRecycle.Release();
            dataRecycle = null;
        }

        if (barenessDetect != null) {
            barenessDetect.Release();
            barenessDetect = null;
        }

        if(errorCallback != null){
            errorCallback = null;
        }

        MDLog.i("ImageProcess","ImageDetectProcess release !!!");
    }

    /**
     * Stores the size, rotation, mirror flag and format that every later FrameHolder is built from
     * on the handler thread.
     */
    public synchronized void setFrameParams(int width, int height, int rotateDegree, int restorDegree, boolean isFront, int imageFormate) {
        this.height = height;
        this.width = width;
        this.rotateDegree = rotateDegree;
        this.restoreDegree = restorDegree;
        this.isFrontCamera = isFront;
        this.imageFormat = imageFormate;
    }

    /**
     * Loads a model only when no detector is loaded, so a call while one is loaded returns false
     * without reloading. On load failure the detector is dropped and code 1015 goes to
     * errorCallback. MediaInfoStore is marked as using bareness detection whether or not the load
     * succeeded.
     */
    public synchronized boolean loadBarenessModel(String modelPath) {
        boolean ret = false;
        if (modelPath == null){
            return ret;
        }

        // A null result means the file could not be read, and the method returns false.
        byte[] barenessModel = this.readFileBytes(modelPath);
        if (barenessModel != null && barenessDetect == null) {
            barenessDetect = new BarenessDetect();
            ret = barenessDetect.LoadModel(barenessModel);
            if (!ret){
                barenessDetect = null;
                if(errorCallback != null){
                    errorCallback.onInfo(1015,"The Bareness detect mode load failed !!!");
                }
                MDLog.e("ImageProcess","The Bareness detect mode load failed !!!");
            }
            MediaInfoStore.getInstance().getRecorderInfo().setUseBarenessDetect(true);
        }
        return  ret;
    }

    /**
     * A null path is ignored, so the earlier path stays in effect.
     */
    public synchronized void setBarenessSavePath(String barenessSavePath) {
        if(barenessSavePath != null){
            this.barenessSavePath = barenessSavePath;
        }
    }

    /**
     * Called once per camera frame. The processed flag makes sure the frame is copied at most
     * once, even when both countdowns reach zero on the same frame. Example: with detectCountdown
     * at 20, frames 1 to 20 only decrement it, and frame 21 is copied and posted.
     */
    public synchronized  void submitFrame(byte[] data) {
        boolean processed = false;
        if (dataRecycle != null && remainingCaptures > 0) {
            if (detectCountdown == 0) {
                processed = true;
                if (frameBuffer == null || frameBuffer.capacity() != data.length) {
                    frameBuffer = ByteBuffer.allocate(data.length);
                }
                // Rewinding before put writes from index 0; rewinding after leaves the position at
                // 0 for the reader.
                frameBuffer.rewind();
                frameBuffer.put(data);
                frameBuffer.rewind();
                handler.sendMessage(this.handler.obtainMessage(1));
                detectCountdown = 20;
            } else {
                detectCountdown--;
            }
        }

        if (barenessDetect != null) {
            if (barenessCountdown == 0) {
                // Skip the copy when the recycle branch already copied this frame.
                if (!processed){
                    if (frameBuffer == null || frameBuffer.capacity() != data.length) {
                        frameBuffer = ByteBuffer.allocate(data.length);
                    }
                    frameBuffer.rewind();
                    frameBuffer.put(data);
                    frameBuffer.rewind();
                }
                handler.sendMessage(this.handler.obtainMessage(2));
                barenessCountdown = 22;
            } else {
                barenessCountdown--;
            }
        }
    }

    /**
     * Dispatches posted messages on processThread. Both cases read frameBuffer as it is when the
     * message runs, not as it was when the message was posted.
     */
    class ImageDetectHandler extends Handler {
        public ImageDetectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    processRecycleFrame(frameBuffer);
                    break;
                case 2:
                    processBareness(frameBuffer);
                    break;
            }
        }
    }

    /**
     * Runs the recycle detector on one frame. frameCallback gets onReady before every run, and
     * onStateChanged with the result type whenever a non-empty image comes back. While captures
     * remain, any non-zero type is written under savePath and reported through onResult.
     */
    private void processDataRecycle(FrameHolder frame, VisionParamsHolder config){

        if (this.dataRecycle == null){
            return;
        }
        DataRecycleInfo dataRecycleInfo = new DataRecycleInfo();

        if(this.frameCallback != null){
            this.frameCallback.onReady();
        }

        if (this.dataRecycle.ProcessFrame(frame.getMmFrame(),config.getCurrentParams(),dataRecycleInfo)) {
            if (dataRecycleInfo.datum_buf_ != null && dataRecycleInfo.datum_buf_.length > 0) {

                if(this.frameCallback != null){
                    this.frameCallback.onStateChanged(dataRecycleInfo.type_);
                }

                if (remainingCaptures > 0){

                    if(dataRecycleInfo.type_ == 1){
                        typeCountdown--;
                    } else if (dataRecycleInfo.type_ == 0){
                        typeCountdown = 3;
                    }

                    // Example: a type 2 result saves at once. Type 1 also saves; on the third
                    // consecutive type 1 the countdown goes 3, 2, 1, 0 and is set back to 3 after
                    // the save.
                    if((typeCountdown == 0 && dataRecycleInfo.type_ == 1) || dataRecycleInfo.type_ != 0) {
                        // The file name is the score, an underscore, the type, and then the
                        // current time in milliseconds with no separator, ending in .jpg.
                        String path = savePath + "/" + dataRecycleInfo.score_ + "_" + dataRecycleInfo.type_ +
                                System.currentTimeMillis() + ".jpg";
                        if (saveFile(path, dataRecycleInfo.datum_buf_)) {
                            if (this.frameCallback != null){
                                ResultInfo result = new ResultInfo();
                                result.score = dataRecycleInfo.score_;
                                result.index = dataRecycleInfo.type_;
                                result.label = path;
                                this.frameCallback.onResult(result);
                                // The capture count drops only when the save succeeded and a
                                // frameCallback is set.
                                remainingCaptures--;
                            }
                        }
                        if (typeCountdown == 0){
                            typeCountdown = 3;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps frameBuffer's backing array with the stored frame values and runs the recycle
     * detector. remainingCaptures is checked again because it may have changed after the message
     * was posted.
     */
    private synchronized void processRecycleFrame(ByteBuffer data) {
        if (remainingCaptures > 0){
            data.position(0);
            FrameHolder frame = new FrameHolder();
            frame.setFormat(imageFormat);
            frame.setWidth(width);
            frame.setHeight(height);
            frame.setDataPtr(data.array());
            // A row step equal to the width treats rows as tightly packed bytes.
            frame.setStep(width);
            frame.setDataLen(data.array().length);

            VisionParamsHolder config = new VisionParamsHolder();
            config.setRotateDegree(rotateDegree);
            config.setRestoreDegree(restoreDegree);
            config.setFlipedShow(isFrontCamera);
            config.setExpressionSwitch(true);
            processDataRecycle(frame, config);
        }
    }

    /**
     * Runs one bareness check on frameBuffer and returns ProcessFrame's result. Returns false when
     * the detector was already stopped by the time the message arrived.
     */
    private synchronized boolean processBareness(ByteBuffer data) {

        boolean ret = false;
        FrameHolder frame = new FrameHolder();
        frame.setFormat(imageFormat);
        frame.setWidth(width);
        frame.setHeight(height);
        frame.setDataPtr(data.array());
        frame.setDataLen(data.array().length);
        frame.setStep(width);

        VisionParamsHolder config = new VisionParamsHolder();
        config.setRotateDegree(rotateDegree);
        config.setRestoreDegree(restoreDegree);
        config.setFlipedShow(isFrontCamera);
        config.setExpressionSwitch(true);

        BarenessDetectInfo barenessDetectInfo = new BarenessDetectInfo();

        if (barenessDetect != null) {
            ret = barenessDetect.ProcessFrame(frame.getMmFrame(),config.getCurrentParams(),barenessDetectInfo);
            // ret_state_ 1 triggers three steps: the stop listener is told, a snapshot is saved if
            // a path is set, and the detector is released. No further checks are posted until a
            // model is loaded again.
            if (barenessDetectInfo.ret_state_ == 1) {
                if (detectListener != null){
                    detectListener.onStop();
                }
                if (barenessSavePath != null){
                    // The NV21 frame becomes ARGB bytes for a width by height ARGB_8888 bitmap,
                    // which is then rotated by restoreDegree. A 90 or 270 rotation swaps the
                    // output's width and height.
                    byte[] bmpBuf = YuvEditor.getDefault().ConvertNV21ToARGB(data.array(), width, height);
                    ByteBuffer bitmapBuffer = ByteBuffer.wrap(bmpBuf).order(ByteOrder.BIG_ENDIAN);
                    bitmapBuffer.position(0);
                    Bitmap unRotateBmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                    unRotateBmp.copyPixelsFromBuffer(bitmapBuffer);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(restoreDegree);//旋转
                    Bitmap rotatedBitmap = Bitmap.createBitmap(unRotateBmp, 0, 0, width, height, matrix, true);
                    String path = barenessSavePath + "/" + System.currentTimeMillis() + ".jpg";
                    // The callback is told only when the image was saved; its result carries score
                    // 0, index 1 and the file path.
                    if (ImageUtils.saveImage(rotatedBitmap, 70, new File(path))){
                        if (this.barenessCallback != null){
                            ResultInfo result = new ResultInfo();
                            result.score = 0.0f;
                            result.index = 1;
                            result.label = path;
                            this.barenessCallback.onResult(result);
                        }
                    }
                }

                // Nulling the detector here also stops submitFrame from posting bareness messages,
                // since submitFrame checks barenessDetect.
                barenessDetect.Release();
                barenessDetect = null;
            }
        }
        return  ret;
    }

    /**
     * Loads the model when a path is given; a null path, or an already loaded model, leaves
     * detection as it was. Set the save path beforehand to get snapshots.
     */
    public void startBarenessCheck(String modePath) {
        if (modePath != null){
            loadBarenessModel(modePath);
        }
        MDLog.i("ImageProcess","ImageDetectProcess startBarenessCheck !!!");
    }

    /**
     * Frees the detector; a bareness message that is already queued then finds it null and does
     * nothing.
     */
    public synchronized void stopBarenessCheck() {
        if(barenessDetect != null){
            barenessDetect.Release();
            barenessDetect =null;
        }
        MDLog.i("ImageProcess","ImageDetectProcess stopBarenessCheck !!!");
    }

    public void setErrorCallback(MomentCallbacks.InfoCallback callback){
        this.errorCallback = callback;
    }
}

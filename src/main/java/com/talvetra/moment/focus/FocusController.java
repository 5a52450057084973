/*
 * Turns per-frame face detection results into focus requests for a listener. processFrame drops
 * null frames and frames whose detectIndex or frameIndex is not positive. It then lets each
 * FrameFilter veto the frame in order. With a face, the first face's rectangle drives onFocus
 * whenever it moves enough from the last one. Outside manual mode it also drives a single
 * onFaceFocus until setManualMode re-arms it. Without a face, manual mode focuses on a centred
 * square instead.
 */
package com.talvetra.moment.focus;

import android.graphics.Rect;

import com.core.glcore.util.CameraUtil;
import com.core.glcore.vision.FaceResult;
import com.core.glcore.vision.FrameResult;
import com.galravan.mdlog.MDLog;
import com.talvetra.moment.focus.filter.FrameFilter;

public class FocusController {

    public interface FocusListener {
        void onFocus(int width, int height, Rect rect, boolean playCameraSound);

        void onFaceFocus(int width, int height, Rect rect, boolean playCameraSound);
    }

    private final FocusListener listener;
    private final FrameFilter[] filters;
    private boolean manualMode;
    private boolean autoFocusPending = true;
    private Rect lastFocusRect = new Rect(0,0,0,0);
    private Rect lastFaceRect = new Rect(0,0,0,0);

    public FocusController(FocusListener listener, FrameFilter... filters) {
        this.listener = listener;
        this.filters = filters;
    }

    /**
     * Re-arms the one-shot face focus and empties lastFocusRect, so the next rectangle is compared
     * against an empty one.
     */
    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
        autoFocusPending = true;
        lastFocusRect.set(0,0,0,0);
    }

    public void processFrame(FrameResult frame) {
        if (frame == null || frame.detectIndex <= 0 || frame.frameIndex <= 0) {
            return;
        }

        // A veto short-circuits the loop, so later filters, including stateful ones such as
        // FrameThrottleFilter, neither see nor count that frame; the order of the varargs matters.
        if (filters != null) {
            for (FrameFilter f : filters) {
                if (f.accept(frame)) {
                    return;
                }
            }
        }

        int faceCount = frame.getFaceCount();//人脸个数
        if (faceCount > 0) {// 有人脸
            if(null == listener){
                return;
            }
            FaceResult faceResult = frame.getFaceResult(0);//取第一个人脸
            if(null == faceResult){
                return;
            }
            float orginRect[] = faceResult.getOrigFaceRect();
            // The face array is read as x, y, width, height, and each part is truncated
            // separately: [10.7, 20.2, 50.9, 60.0] gives Rect(10, 20, 60, 80).
            Rect rect = new Rect((int) orginRect[0], (int) orginRect[1], (int) orginRect[0] + (int) orginRect[2], (int) orginRect[1] + (int) orginRect[3]);

            if (CameraUtil.needUpdateFocus(lastFocusRect, rect, 100)) {
                lastFocusRect = rect;
                listener.onFocus(frame.frameIndex, frame.detectIndex, rect, true);
            }

            // autoFocusPending lets face focus fire at most once per setManualMode call.
            // lastFaceRect is not reset there, so a re-armed request still waits for a large
            // enough move.
            if (!manualMode && autoFocusPending) {
                if (CameraUtil.needUpdateFocus(lastFaceRect, rect, 100)) {//距离上次人脸区域差异足够大，就更新人脸对焦
                    autoFocusPending = false;
                    lastFaceRect = rect;
                    MDLog.i("focusdev","start face focus");
                    listener.onFaceFocus(frame.frameIndex, frame.detectIndex, rect, true);
                }
            }

        }else{//无人脸
            if(manualMode && listener != null){
                // Builds a square around the centre whose half-side is a quarter of the smaller
                // half-dimension. detectIndex 720 and frameIndex 1280 give centre (360, 640),
                // detectSpace 90 and Rect(270, 550, 450, 730), clamped to the frame.
                int cx = frame.detectIndex >> 1;
                int cy = frame.frameIndex >> 1;
                int detectSpace = Math.min(cx,cy)/4;
                int l = Math.max(cx-detectSpace,0);
                int t = Math.max(cy-detectSpace,0);
                int r = Math.min(cx+detectSpace,frame.detectIndex);
                int b = Math.min(cy+detectSpace,frame.frameIndex);
                Rect rect = new Rect(l,t,r,b);
                if(CameraUtil.needUpdateFocus(lastFocusRect, rect, 100)){
                    lastFocusRect = rect;
                    listener.onFocus(frame.detectIndex, frame.frameIndex, rect, true);
                }
            }
        }

    }
}

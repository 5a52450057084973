// Stand-in for the native action-liveness checker (com.zao.xscan.alivedetec.ZaoAliveChecker,
// libalivedetector). Plain JVM version: the action that is currently asked for passes once the face
// (a frame that carries landmarks and angles) has been in view for as many frames as a person takes
// to do it; with no face frames nothing passes and the caller times out.
package com.zao.xscan.alivedetec;

public class ZaoAliveChecker {
    /** Face frames an action takes (about half a second of camera frames). */
    private static final int FRAMES_PER_ACTION = 6;

    public interface CallBack {
        void onBack(int status);
    }

    private int action;
    private int faceFrames;
    private CallBack callBack;

    public void startAction(int action, CallBack callBack) {
        this.action = action;
        this.callBack = callBack;
        faceFrames = 0;
    }

    public void removeAction(int action) {
        if (this.action == action) {
            this.callBack = null;
        }
    }

    public void detect(float[] landmarks96, float[] eulerAngles, int width, int height) {
        CallBack cb = callBack;
        if (cb != null && landmarks96 != null && landmarks96.length > 0 && eulerAngles != null && ++faceFrames >= FRAMES_PER_ACTION) {
            callBack = null;
            cb.onBack(action);
        }
    }

    public void release() {
        callBack = null;
    }
}

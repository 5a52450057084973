// Stand-in for the native action-liveness checker (com.zao.xscan.alivedetec.ZaoAliveChecker,
// libalivedetector). Plain JVM version: a frame that carries face landmarks and angles passes the
// action that is currently asked for; with no face frames nothing passes and the caller times out.
package com.zao.xscan.alivedetec;

public class ZaoAliveChecker {

    public interface CallBack {
        void onBack(int status);
    }

    private int action;
    private CallBack callBack;

    public void startAction(int action, CallBack callBack) {
        this.action = action;
        this.callBack = callBack;
    }

    public void removeAction(int action) {
        if (this.action == action) {
            this.callBack = null;
        }
    }

    public void detect(float[] landmarks96, float[] eulerAngles, int width, int height) {
        CallBack cb = callBack;
        if (cb != null && landmarks96 != null && landmarks96.length > 0 && eulerAngles != null) {
            callBack = null;
            cb.onBack(action);
        }
    }

    public void release() {
        callBack = null;
    }
}

/*
 * Collects the statistics of one certification run in a single shared LogInfo. Each report method
 * writes or appends to that object, and flush logs it as JSON under the tag CertificationStats and
 * then replaces it with a fresh one. Every method locks the class, so reports from other threads
 * cannot land between the log write and the reset.
 */
package com.talvetra.mncertification.util;

import android.util.Log;

import com.google.gson.Gson;
import com.talvetra.mncertification.constance.MNFCResultCode;

/**
 * Collects one certification run into a LogInfo; flush writes it to the log as JSON and starts a
 * new one.
 */
public final class CertificationStats {
    private static LogInfo info = new LogInfo();

    private CertificationStats() {
    }

    /** A detector status, counted like a quality issue. */
    public static synchronized void reportEvent(String status) {
        // A status seen for the first time starts at 1, so reporting the same status three times
        // leaves 3 under its key.
        Integer count = info.video_face_qualitys.get(status);
        info.video_face_qualitys.put(status, count == null ? 1 : count + 1);
    }

    public static synchronized void reportMode(String mode) {
        info.video_detect_type = mode;
    }

    public static synchronized void reportErrorType(int type) {
        info.video_detect_local_error.add(type);
    }

    public static synchronized void reportStepType(int stepType) {
        info.video_interactive_type.add(stepType);
    }

    public static synchronized void reportStepFailure(int stepType) {
        info.video_interactive_timeout_type.add(stepType);
    }

    public static synchronized void reportExitCode(int code) {
        info.video_detect_result = code;
        // The result field is overwritten on every call, so the last code wins. Only a
        // user-canceled code also raises the cancel counter.
        if (code == MNFCResultCode.ERROR_USER_CANCELED) {
            info.video_cancel_exit_count++;
        }
    }

    public static synchronized void reportDetail(String detail) {
        info.video_detect_logs = detail;
    }

    public static synchronized void flush() {
        Log.i("CertificationStats", new Gson().toJson(info));
        info = new LogInfo();
    }
}

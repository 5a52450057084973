package com.galravan.radar.cpu;

import android.os.Process;
import android.os.SystemClock;

public class CpuUtil {
    /** Share of one CPU this process has used since it started, 0..1 per core. */
    public static float getCpuRate() {
        try {
            long wall = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
            if (wall <= 0) {
                return 0f;
            }
            return Process.getElapsedCpuTime() / (float) wall;
        } catch (Throwable t) {
            return 0f;
        }
    }
}

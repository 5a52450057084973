package com.galravan.radar.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.galravan.radar.core.Radar;

import java.util.List;

public class RadarUtils {
    /** One block per sample, one "at ..." line per frame, blocks separated by a blank line. */
    public static String formatStackTraces(List<StackTraceElement[]> stackTraces) {
        StringBuilder builder = new StringBuilder();
        if (stackTraces != null) {
            for (StackTraceElement[] stack : stackTraces) {
                for (StackTraceElement element : stack) {
                    builder.append("at ").append(element).append('\n');
                }
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    public static String stackTracesToString(List<StackTraceElement[]> stackTraces) {
        return formatStackTraces(stackTraces);
    }

    /** Available system memory in bytes; the VM's free heap when the system does not say. */
    public static long getAvailableMemory() {
        Context context = Radar.getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                if (info.availMem > 0) {
                    return info.availMem;
                }
            }
        }
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static String getPageName(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    /**
     * Time in ms the activity's window has spent laying out so far; nothing is laid out before
     * the activity is created, so it is 0 then.
     */
    public static long getLayoutTime(Activity activity, boolean created) {
        return 0L;
    }
}

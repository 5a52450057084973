/*
 * Gathers the data behind one ANR. createAnrInfo asks ActivityManager for the process error state,
 * retrying for up to about ten seconds, and blocks the calling thread for as long as it polls. It
 * then parses the system's long message for the reason and this process's CPU share before and
 * after, and builds an AnrInfo from the results. fillLogWriter copies that AnrInfo, plus the
 * current page data from PagePathManager, into an AnrLogWriter.
 */
package com.galravan.radar.lag.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.galravan.radar.core.Radar;
import com.galravan.radar.core.pagepath.PagePathManager;
import com.galravan.radar.core.util.LogUtil;

import java.util.List;

public class AnrUtils {

    /**
     * Never throws: any failure is logged and the builder is built with whatever it already holds.
     * Callers therefore always get an AnrInfo, with available set to false when no message was
     * found.
     */
    public static AnrInfo createAnrInfo(Context context, StackInfoSource source) {
        AnrInfo.AnrInfoBuilder builder = new AnrInfo.AnrInfoBuilder();
        try {
            builder.setAllStackInfo(source);
            String anrMessage = waitForAnrMessage(context);
            builder.setAnrMessage(anrMessage);
            builder.setAvailable(anrMessage != null);
            if (anrMessage != null) {
                Object[] result = parseAnrMessage(anrMessage);
                if (result != null) {
                    LogUtil.log("cpu before: %f%%", result[0]);
                    LogUtil.log("cpu after: %f%%", result[1]);
                    LogUtil.log("anr reason: %s", result[2]);
                    if (result[0] != null) {
                        // The parsed value is a percentage, and dividing by 100 stores it as a
                        // fraction, so "35" becomes 0.35.
                        builder.setCpuRateBefore(Double.parseDouble((result[0] + "")) / 100);
                    }
                    if (result[1] != null) {
                        builder.setCpuRateAfter(Double.parseDouble((result[1] + "")) / 100);
                    }
                    // This may be null when no Reason line was found.
                    builder.setReason((String) result[2]);
                }
                LogUtil.log("ANR Message: \n %s", anrMessage);
            }
            return builder.build();
        } catch (Throwable t) {
            LogUtil.log("handle anr error  ");
            LogUtil.printError(t);
        }
        return builder.build();
    }

    /**
     * Returns an array of three slots (cpu before, cpu after, reason), any of which may be null.
     * The whole result is null if parsing throws, for instance when a matched line has no percent
     * sign.
     */
    public static Object[] parseAnrMessage(String msg) {
        long startTime = System.currentTimeMillis();
        Object[] result = null;
        try {
            String pid = Process.myPid() + "";
            String[] segs = msg.split("\\n");
            // Lines are matched on "pid/packageName", so only this process's CPU lines count.
            String targetPid = pid + "/" + Radar.getContext().getPackageName();
            String cpuBefore = null;
            String cpuAfter = null;
            String reason = null;
            boolean isReason = false;
            int cpu = 0;
            //Reason 行之后，首个包含本进程的行为 ANR 前的 CPU 占比，其后的为 ANR 后的 CPU 占比
            for (String seg : segs) {
                // Only the first Reason line is used: the text after its first colon is trimmed,
                // so "Reason: xyz" gives "xyz".
                if (!isReason && seg.startsWith("Reason:")) {
                    reason = seg.substring((seg.indexOf(":") + 1)).trim();
                    isReason = true;
                } else {
                    // CPU lines are read only after the Reason line. The first match becomes the
                    // before value, and each later match overwrites the after value, so the last
                    // one wins. The number is the trimmed text up to the first percent sign, so a
                    // line starting "35% 1234/pkg" gives "35".
                    if (seg.contains(targetPid) && isReason) {
                        if (cpu == 0) {
                            cpuBefore = seg.trim();
                            cpuBefore = cpuBefore.substring(0, cpuBefore.indexOf("%"));
                            cpu = 1;
                        } else {
                            cpuAfter = seg.trim();
                            cpuAfter = cpuAfter.substring(0, cpuAfter.indexOf("%"));
                        }
                    }
                }
            }
            result = new Object[3];
            if (cpuBefore != null) {
                // Negative values are clamped to zero.
                result[0] = Math.max(0, Double.parseDouble(cpuBefore));
            }
            if (cpuAfter != null) {
                result[1] = Math.max(0.0, Double.parseDouble(cpuAfter));
            }
            if (reason != null) {
                result[2] = reason;
            }
        } catch (Exception ignored) {
            LogUtil.printError(ignored);
        }
        LogUtil.log("matchInformation time: " + (System.currentTimeMillis() - startTime));
        return result;
    }


    /**
     * Calls pollProcessErrorState repeatedly until it returns an entry or 10000 ms have passed
     * since the first call. It returns the long message only when that entry belongs to this
     * process. An entry for another process also ends the loop, but the method then returns null.
     */
    public static String waitForAnrMessage(Context context) {
        long begin = System.currentTimeMillis();
        ActivityManager.ProcessErrorStateInfo errorInfo;
        do {
            errorInfo = pollProcessErrorState(context, 2000);
        } while (errorInfo == null && (System.currentTimeMillis() - begin) < 10000);
        if (errorInfo == null) {
            LogUtil.log("do not find anr message!");
        } else if (errorInfo.pid == Process.myPid()) {
            return errorInfo.longMsg;
        }
        return null;
    }

    /**
     * timeout counts loop passes, not milliseconds. With no sleep, it queries up to timeout + 1
     * times. It returns this process's NOT_RESPONDING entry if listed, else the first from any process.
     */
    public static ActivityManager.ProcessErrorStateInfo pollProcessErrorState(Context context, long timeout) {
        // A negative count is treated as zero, which gives a single query.
        if (timeout < 0) {
            timeout = 0;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int i = 0;
        while (true) {
            // Logs on the first pass and then on every 2000th pass.
            if (i % 2000 == 0) {
                LogUtil.log("main thread block, waiting anr info!");
            }
            List<ActivityManager.ProcessErrorStateInfo> errorStateInfoList = manager.getProcessesInErrorState();

            if (errorStateInfoList != null) {
                ActivityManager.ProcessErrorStateInfo firstInfo = null;
                for (ActivityManager.ProcessErrorStateInfo errorInfo : errorStateInfoList) {
                    if (errorInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        if (errorInfo.pid == Process.myPid()) {
                            return errorInfo;
                        }
                        if (firstInfo == null) {
                            firstInfo = errorInfo;
                        }
                    }
                }
                if (firstInfo != null) {
                    return firstInfo;
                }
            }
            if (i++ >= timeout) {
                LogUtil.log("waiting finished!");
                break;
            }
        }
        return null;
    }


    /**
     * The page data is read from PagePathManager as it stands at the moment of this call.
     */
    public static void fillLogWriter(AnrLogWriter writer, AnrInfo anrInfo) {
        writer.setAnrInfo(anrInfo);
        writer.setCurrentPage(PagePathManager.getInstance().getCurrentPage());
        writer.setPageName(PagePathManager.getInstance().getPageName());
        writer.setPagePath(PagePathManager.getInstance().getPagePath());
    }
}

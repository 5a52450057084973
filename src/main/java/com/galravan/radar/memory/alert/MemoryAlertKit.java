/*
 * Polls process memory every 5 seconds on a dedicated HandlerThread. For the Java heap and for
 * native memory separately, it tracks the highest reading seen while usage stays above a
 * configured ratio of its limit. A peak is written through recordLog when usage falls back out of
 * that zone, or when the app moves to the background. Polling starts from the foreground callback
 * and stops rescheduling once the app has been in the background for more than 3 minutes. javaPeak
 * and nativePeak are read and changed on the worker thread, by checkMemory and by the task posted
 * from onBackground.
 */
package com.galravan.radar.memory.alert;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galravan.radar.core.BaseLog;
import com.galravan.radar.core.Kit;
import com.galravan.radar.core.Radar;
import com.galravan.radar.core.config.RadarConfig;
import com.galravan.radar.core.pagepath.AppStateListener;
import com.galravan.radar.core.pagepath.PagePathManager;
import com.galravan.radar.core.util.LogUtil;
import com.galravan.radar.core.util.RadarUtils;

/**
 * MemoryAlertKit 类用于监控应用程序的内存使用情况，并在超过预设阈值时触发警报。
 * 继承自 Kit 类，表示这是一个功能模块。
 **/
public class MemoryAlertKit extends Kit {

    private HandlerThread workerThread;
    private Handler handler;
    /**
     * 3 * 60 * 1000 = 180000 ms, compared with the time elapsed since backgroundTime.
     */
    private static final long MAX_BACKGROUND_TIME = 3 * 60 * 1000;  // 最大后台时间，3分钟
    private long backgroundTime = 0;                          // 后台时间
    private boolean inBackground = false;                     // 是否在后台

    private MemoryPeakRecord javaPeak;                            //一次java 内存超阀值的峰值统计
    private MemoryPeakRecord nativePeak;                          //一次native内存超阀值的峰值统计
    /**
     * -1 means not loaded yet. The getters read RadarConfig on first use and cache the value.
     */
    private double javaThresholdRatio = -1;                       //java 内存超过阀值的比例
    private double nativeThresholdRatio = -1;                     //native 内存超过阀值的比例
    /**
     * Static, so it is read once when the class loads and used as the Java limit in every
     * snapshot.
     */
    private static final long maxHeap = Runtime.getRuntime().maxMemory(); //java最大内存
    /**
     * 0 means not fetched yet. takeMemorySnapshot fills it on its first call and then reuses it,
     * so later changes in available memory are not seen.
     */
    private static long cachedAvailMem = 0L;                      //native 最大不用每次都获取一次
    private static int[] pids = null;                             //os api pids不用每次都生成
    private static final int MSG_MEM_CHECK = 257;                 // 内存检查消息

    /**
     * 启动内存监控功能
     */
    @Override
    public void innerStart() {
        try {
            //启动线程轮询统计
            workerThread = new HandlerThread("radar-mem-alert-thread");
            workerThread.start();

            // Bound to the worker looper, so checkMemory and the peak bookkeeping run on that
            // thread.
            handler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Each check schedules the next one, forming a 5-second loop that
                        // continues until scheduleCheck declines.
                        case MSG_MEM_CHECK:
                            checkMemory();
                            scheduleCheck();
                            break;
                    }
                }
            };
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        //监听页面切换，一旦切换至后台，立刻输出峰值，停止轮询；切至前台之后，继续进行轮询统计。
        PagePathManager.getInstance().addAppStateListener(new AppStateListener() {
            @Override
            public void onForeground() {
                LogUtil.log("MemAlert 进入前台开始统计内存");
                inBackground = false;
                // Removing pending checks first keeps a single polling loop when foreground is
                // reported more than once.
                handler.removeMessages(MSG_MEM_CHECK);
                scheduleCheck();        // 开始内存检查
            }

            @Override
            public void onBackground() {
                LogUtil.log("MemAlert 进入后台");
                // Pending checks are not cancelled here; scheduleCheck stops rescheduling once
                // more than 3 minutes have passed.
                inBackground = true;
                backgroundTime = System.currentTimeMillis();    // 记录进入后台的时间戳
            // 将耗时操作放入工作线程中执行
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fields are copied and cleared before writing, so each peak goes out
                        // once and the next checkMemory starts a fresh peak.
                        final MemoryPeakRecord tempJavaPeak = javaPeak; // 临时保存 Java 内存峰值记录
                        final MemoryPeakRecord tempNativePeak = nativePeak; // 临时保存 Native 内存峰值记录
                        javaPeak = null; // 重置 Java 内存峰值记录
                        nativePeak = null; // 重置 Native 内存峰值记录

                    // 输出峰值
                        if (tempJavaPeak != null) {
                            LogUtil.log("切后台导出Java峰值");
                            writeJavaPeak(tempJavaPeak);
                        }

                        if (tempNativePeak != null) {
                            LogUtil.log("切后台导出Native峰值");
                            writeNativePeak(tempNativePeak);
                        }
                    }
                });

            }
        });
    }


    /**
     * 停止内存监控功能
     */
    @Override
    public void stop() {
        super.stop();
        try {
            if (null != workerThread) {
                // Quitting the looper ends the polling loop; messages still pending are discarded.
                workerThread.quit(); // 停止工作线程
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * 安排内存检查
     */
    private void scheduleCheck() {
        // For example, a check at 181000 ms after backgroundTime ends the loop. While in the
        // foreground this branch is never taken.
        if (inBackground && (System.currentTimeMillis() - backgroundTime) > MAX_BACKGROUND_TIME) {
            LogUtil.logMessage("进入后台超过3分钟，停止检测内存");
            return;
        }

        // handler stays null if setup in innerStart threw before it was created.
        if (null != handler && null != workerThread) {
            handler.sendEmptyMessageDelayed(MSG_MEM_CHECK, 5 * 1000); // 安排下一次内存检查
        }
    }

    /**
     * 拍摄内存快照
     *
     * @return {@link MemorySnapshot} 对象
     */
    private static MemorySnapshot takeMemorySnapshot() {
        ActivityManager am = (ActivityManager) Radar.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        // availMem is taken only once. If ActivityManager gives no positive value,
        // RadarUtils.getAvailableMemory is used instead.
        if (0 == cachedAvailMem) {
            if (null != am) {
                am.getMemoryInfo(memInfo);
            }
            if (memInfo.availMem <= 0) {
                memInfo.availMem = RadarUtils.getAvailableMemory();
            }
            cachedAvailMem = memInfo.availMem;
        }

        Debug.MemoryInfo debugInfo = null;
        if (null != am) {
            // Holds just this process's id and is built on the first call.
            if (null == pids) {
                pids = new int[]{android.os.Process.myPid()};
            }
            Debug.MemoryInfo[] processMemoryInfo = am.getProcessMemoryInfo(pids);
            if (null != processMemoryInfo && processMemoryInfo.length != 0) {
                debugInfo = processMemoryInfo[0];
            }
        }

        // Falls back to Debug.getMemoryInfo for the current process when the ActivityManager query
        // gave no result.
        if (null == debugInfo) {
            debugInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(debugInfo);
        }

        // nativePss is in KB. When it is not positive, the allocated native heap size in bytes
        // divided by 1024 stands in.
        if (debugInfo.nativePss <= 0) {
            debugInfo.nativePss = (int) (Debug.getNativeHeapAllocatedSize() / 1024);
        }

        // PSS values are KB and are multiplied by 1024 into bytes, so they compare with maxHeap
        // and cachedAvailMem, which are bytes.
        return new com.galravan.radar.memory.alert.MemorySnapshot().setJavaUsed(debugInfo.dalvikPss * 1024L).setJavaMax(maxHeap)
                .setNativeUsed(debugInfo.nativePss * 1024L).setNativeMax(cachedAvailMem);
    }

    /**
     * 获取 Java 内存超阈值比例
     *
     * @return Java 内存超阈值比例
     */
    private double getJavaThresholdRatio() {
        if (javaThresholdRatio < 0) {
            javaThresholdRatio = RadarConfig.getInstance().getJavaMemoryRatio();
        }
        return javaThresholdRatio;
    }

    /**
     * 获取 Native 内存超阈值比例
     *
     * @return Native 内存超阈值比例
     */
    private double getNativeThresholdRatio() {
        if (nativeThresholdRatio < 0) {
            nativeThresholdRatio = RadarConfig.getInstance().getNativeMemoryRatio();
        }
        return nativeThresholdRatio;
    }

    /**
     * 检查内存使用情况并记录峰值
     */
    private void checkMemory() {
        MemorySnapshot memoryInfo = takeMemorySnapshot();
        double javaThresholdRatio = getJavaThresholdRatio();
        double nativeThresholdRatio = getNativeThresholdRatio();
        //java 超过域值 同时保存内存峰值记录
        if (memoryInfo.getJavaMax() > 0 && memoryInfo.getJavaUsed() < memoryInfo.getJavaMax() &&
            (memoryInfo.getJavaUsed() * 1. / memoryInfo.getJavaMax()>javaThresholdRatio)) {
            // An alert needs a positive limit, usage below that limit, and a ratio above the
            // threshold. For example, 400 MB used of 512 MB gives 0.78125, which alerts for a
            // threshold of 0.75.
            LogUtil.log("java 内存报警！！！" + memoryInfo.getJavaUsed() / (1024 * 1024) + "  percent: " + (memoryInfo.getJavaUsed() * 100 / memoryInfo.getJavaMax()));
            // Limit and usage are passed in whole MB by integer division; memoryType 1 marks Java.
            MemoryPeakRecord tempRecord = new MemoryPeakRecord(
                PagePathManager.getInstance().getCurrentPage(),
                memoryInfo.getJavaMax() / (1024 * 1024),
                memoryInfo.getJavaUsed() / (1024 * 1024),
                1,
                PagePathManager.getInstance().getPagePath());
            tempRecord.setLastPage(PagePathManager.getInstance().getLastPage());
            // Keeps the record with the larger MB value; an equal reading keeps the earlier
            // record.
            if (null == javaPeak) {
                javaPeak = tempRecord;
            } else if (tempRecord.getCurrentRam() > javaPeak.getCurrentRam()) {
                javaPeak = tempRecord;
            }
        } else {
            // Any reading outside the alert zone ends the episode, including usage at or above the
            // limit or a limit of 0. The peak is then logged once and cleared.
            if (null != javaPeak) {
                recordLog(javaPeak);
                javaPeak = null;
                LogUtil.log("写入Java峰值数据");
            }
        }
        //Native 超过阀值 同时保存内存峰值记录
        if (memoryInfo.getNativeMax() > 0 && memoryInfo.getNativeUsed() < memoryInfo.getNativeMax() &&
            (memoryInfo.getNativeUsed() * 1. / memoryInfo.getNativeMax()>nativeThresholdRatio)) {
            LogUtil.log("native 内存报警！！！" + memoryInfo.getNativeUsed() / (1024 * 1024) + "  percent: " + (memoryInfo.getNativeUsed() * 100 / memoryInfo.getNativeMax()));
            // Mirrors the Java branch, with memoryType 2 and cachedAvailMem as the limit.
            MemoryPeakRecord tempRecord = new MemoryPeakRecord(
                PagePathManager.getInstance().getCurrentPage(),
                memoryInfo.getNativeMax() / (1024 * 1024),
                memoryInfo.getNativeUsed() / (1024 * 1024),
                2,
                PagePathManager.getInstance().getPagePath());
            tempRecord.setLastPage(PagePathManager.getInstance().getLastPage());
            if (null == nativePeak) {
                nativePeak = tempRecord;
            } else if (tempRecord.getCurrentRam() > nativePeak.getCurrentRam()) {
                nativePeak = tempRecord;
            }
        } else {
            if (null != nativePeak) {
                recordLog(nativePeak);
                nativePeak = null;
                LogUtil.log("写入Native峰值数据");
            }
        }
    }

    /**
     * 写入 Java 内存峰值日志记录
     *
     * @param record MemoryPeakRecord 对象
     */
    private void writeJavaPeak(BaseLog record) {
        recordLog(record);
    }

    /**
     * 写入 Native 内存峰值日志记录
     *
     * @param record MemoryPeakRecord 对象
     */
    private void writeNativePeak(BaseLog record) {
        recordLog(record);
    }

    /**
     * 获取功能模块类型
     *
     * @return 功能模块类型，内存报警为 4
     */
    @Override
    public int getType() {
        // Returns 4, the same value MemoryPeakRecord.getLogType reports.
        return 4;
    }
}

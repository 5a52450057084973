/*
 * Finds long main-thread messages by registering itself as the main Looper's message logging
 * Printer. Looper calls println once before and once after it dispatches each message, so println
 * alternates between opening a timing window and closing it. Opening records nanoTime and switches
 * stack sampling on. When a closed window lasted more than the threshold and at most 5000 ms, the
 * page info is read on the calling thread. collectLag then runs on ThreadUtil's executor, adds the
 * CPU rate, builds a LagRecord and hands it to the listener. stopMonitoring removes the Printer
 * again.
 */
package com.galravan.radar.lag.lag;

import android.os.Looper;
import android.util.Printer;

import com.galravan.radar.core.config.RadarConfig;
import com.galravan.radar.core.pagepath.PagePathManager;
import com.galravan.radar.core.stacktrace.StackSampler;
import com.galravan.radar.core.util.LogUtil;
import com.galravan.radar.core.util.ThreadUtil;
import com.galravan.radar.cpu.CpuUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * LagMonitor 类用于监控应用程序的性能，特别是检测和记录卡顿（lag）情况。
 * 它实现了 Printer 接口，用于监听主线程的消息。
 */
public class LagMonitor implements Printer {

    /**
     * startMonitoring overwrites this with RadarConfig's lag threshold. The comparison is a strict
     * greater-than on whole milliseconds, so exactly 240 ms is not a lag.
     */
    private long thresholdMs = 240L; // 卡顿阈值，超过此时间认为发生了卡顿,默认240ms
    /**
     * Flips on every println call, so one call is treated as a message start and the next as that
     * message's end.
     */
    private boolean inFrame = false; // 标记是否在帧中
    private long startTime; // 记录帧开始时间
    private LagListener listener; // 卡顿监听器
    private StackSampler stackSampler = new StackSampler(false); // 堆栈采样器

    /**
     * 卡顿监听器接口，用于通知卡顿事件。
     */
    public interface LagListener {
        void onLag(LagRecord lagRecord); // 当检测到卡顿时调用
    }

    /**
     * 设置卡顿监听器。
     *
     * @param listener
     */
    public void setListener(LagListener listener) {
        this.listener = listener;
    }

    /**
     * Printer 接口的方法，用于监听主线程的消息。
     *
     * @param x 消息内容
     */
    @Override
    public void println(String x) {
        // 当消息开始时 不在帧内 设置一个用于标记的字段
        if (!inFrame) {
            startTime = System.nanoTime();// 记录当前时间（纳秒）
            inFrame = true; // 设置为帧内
            stackSampler.setSampling(true); // 开始采样
        } else { // 当消息结束时
            final long endTime = System.nanoTime(); // 记录当前时间（纳秒）
            // The traces are read before sampling is switched off and kept in a final local for
            // the background task.
            final List<StackTraceElement[]> stackList = stackSampler.getStackTraces(); // 获取堆栈采样数据
            stackSampler.setSampling(false); //  停止采样
            inFrame = false; // 设置为不在帧内

            // No record is produced when the sampler gathered no stacks for this message.
            if (stackList == null || stackList.isEmpty() || startTime == 0) // 如果堆栈采样数据为空，或者开始时间为0，则返回
                return;

            final long frameStart = startTime; // 保存本次消息的开始时间
            // Nanoseconds become milliseconds by integer division. For example, 300,500,000 ns
            // gives 300 ms, which passes the default 240 ms threshold.
            long cost = (endTime - frameStart) / 1000000; // 计算耗时时间（毫秒）
            // Durations longer than 5000 ms are dropped as well as short ones.
            if (cost > thresholdMs && cost <= 5000) { // 如果耗时时间 大于阈值，并且不超过5秒

                // 获取上一个页面名称
                final String lastPage = PagePathManager.getInstance().getLastPage();

                // 获取当前页面名称
                final String pageName = PagePathManager.getInstance().getCurrentPage();

                // 获取当前页面路径
                final JSONArray pagePath = PagePathManager.getInstance().getPagePath();

                // Page info is read here, at the end of the message, while CPU sampling and record
                // building run off the main thread.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 调用 collectLag 方法
                        collectLag(stackList, lastPage, pageName, pagePath, frameStart / 1000000, endTime / 1000000);
                    }
                });
            }
        }
    }

    /**
     * 收集卡顿信息。
     *
     * @param stackList 堆栈跟踪列表
     * @param lastPage  上一个页面名称
     * @param pageName  当前页面名称
     * @param pagePath  页面路径数组
     * @param startTime 卡顿开始时间
     * @param endTime   卡顿结束时间
     */
    private void collectLag(final List<StackTraceElement[]> stackList, String lastPage, String pageName, JSONArray pagePath, final long startTime, final long endTime) {
        // Runs on the ThreadUtil worker. startTime and endTime arrive as nanoTime-based
        // milliseconds, so only their difference is meaningful, not a wall-clock value.
        long cpuStartTime = System.currentTimeMillis();// 记录开始时间
        float cpuRate = CpuUtil.getCpuRate(); // 获取CPU使用率
        LogUtil.log("get cpu rate cast time: %d, cpuRate: %f" ,System.currentTimeMillis() - cpuStartTime,cpuRate); // 记录日志
        LagRecord record = new LagRecord(startTime); // 创建一个卡顿记录对象
        record.setLastPage(lastPage);     // 设置上一个页面名称
        record.setStackTraces(stackList); // 设置堆栈跟踪列表
        record.setCpuRate(cpuRate);       // 设置CPU使用率
        record.setPageName(pageName);     // 设置当前页面名称
        record.setPagePath(pagePath);     // 设置页面路径数组
        record.setEndTime(endTime);       // 设置卡顿结束时间
        if (listener != null) {
            // The listener is called on the worker thread, not on the main thread.
            listener.onLag(record); // 通知卡顿监听器
        }
    }

    /**
     * 开始监控卡顿。
     */
    public void startMonitoring() {
        // 从配置中读取卡顿阈值
        thresholdMs = RadarConfig.getInstance().getLagThreshold();
        // The threshold is read before the Printer is installed, so the first measured message
        // already uses the configured value.
        Looper.getMainLooper().setMessageLogging(this); // 设置主线程的消息日志打印器
        stackSampler.start(); // 开始采样
    }

    /**
     * 停止监控卡顿。
     */
    public void stopMonitoring() {
        // Passing null removes this Printer, so println is no longer called for main-thread
        // messages.
        Looper.getMainLooper().setMessageLogging(null); // 清除主线程的消息日志打印器
        stackSampler.stop();
    }
}

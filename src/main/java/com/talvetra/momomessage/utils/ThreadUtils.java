/*
 * Runs Runnables at once or after a delay, and Callables, on one lazily created
 * ScheduledThreadPoolExecutor shared across the process. Every entry point calls initPool first,
 * and initPool holds the class lock, so the pool is built once. Threads get sequential names and
 * end after 30 seconds idle. Rejected tasks are dropped without notice.
 */
package com.talvetra.momomessage.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池，可以执行定时任务类，可以立即执行一个任务放入线程池中，还可以取消某个任务，或者延迟某个任务执行
 */
public class ThreadUtils {

    /**
     * Null until the first call reaches initPool.
     */
    private static ScheduledThreadPoolExecutor rightNowPool;
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.SECONDS;
    private static final long DEFAULT_KEEP_ALIVE_TIME = 30;// 线程池中不再使用的线程的存活时间,配置后 ,空闲线程会在超过此段时间后被关闭
    private static final int DEFAULT_KEEP_MAX_SIZE = 10;// 线程池中能容纳的最大线程数
    private static final int DEFAULT_KEEP_CORE_SIZE = 0;// 线程池中保持的工作线程的数量

    /**
     * 立即执行一段Runnable
     * @param run
     */
    public static synchronized void execute(Runnable run) {
        // A zero delay runs the task as soon as a thread is free.
        execute(run, 0, TimeUnit.NANOSECONDS);
    }

    /**
     * 立即执行一段Runnable，并设置Runnable的属性（delay时间后执行，delay的时间级别TimeUnit）
     * @param run
     * @param delay
     * @param unit
     */
    public static synchronized void execute(Runnable run, long delay, TimeUnit unit) {
        initPool();
        rightNowPool.schedule(run, delay, unit);
    }

    /**
     * 取消
     * @param runnable
     */
    public static synchronized void cancel(Runnable runnable){
        initPool();
        rightNowPool.remove(runnable);
    }

    /**
     * 初始化线程池
     */
    private static synchronized void initPool() {
        // The null check runs under the class lock, so two threads cannot each build a pool.
        if (null == rightNowPool) {
            // 创建线程池，核心线程数为最大线程数（空闲超时后关闭），被拒绝的任务直接丢弃
            rightNowPool = new ScheduledThreadPoolExecutor(
                    DEFAULT_KEEP_MAX_SIZE,
                    new MomoThreadFactory(),
                    new RejectedExecutionHandler() {
                        // Empty handler: a rejected task is neither run nor reported.
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            
                        }
                    });
            // 设置线程池中能容纳的最大线程数量
            rightNowPool.setMaximumPoolSize(DEFAULT_KEEP_MAX_SIZE);
            // 设置线程池中线程的存活时间
            rightNowPool.setKeepAliveTime(DEFAULT_KEEP_ALIVE_TIME, DEFAULT_UNIT);
            // Lets even the ten core threads end after 30 seconds idle, so an unused pool holds no
            // threads.
            rightNowPool.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Not synchronized itself, but initPool is, so the pool is still created only once.
     */
    public static <V> Future<V> submit(Callable<V> callback) {
        initPool();
        return rightNowPool.submit(callback);
    }

    /*
    为线程池中的线程按顺序命名
     */
    public static class MomoThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so threads are named MoImSDK-1, MoImSDK-2 and so on. The atomic counter
         * keeps names unique when threads are created at the same time.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            String name = "MoImSDK-" + mCount.getAndIncrement();
            return new Thread(r, name);
        }
    }
}

/*
 * Collects performance timings in one process-wide instance, reached through getInstance, that
 * owns a named CostTimer per measured stage. The public record methods pass a cost to the matching
 * timer, which sums costs and counts calls under its own lock.
 */
package com.talvetra.metrics;

import android.os.SystemClock;

/**
 * @Discription 指标埋点
 */
public class PerfMetrics {

    private String sceneName = "";
    private String sceneId = "";
    private String networkType = "wifi";
    private PerfMetrics.CostTimer faceDetectTimer = new PerfMetrics.CostTimer("faceDetectCost");
    private PerfMetrics.CostTimer adjustFilterTimer = new PerfMetrics.CostTimer("adjustFilterCost");
    private PerfMetrics.CostTimer bodyDetectTimer = new PerfMetrics.CostTimer("bodyDetect");
    private PerfMetrics.CostTimer expressDetectTimer = new PerfMetrics.CostTimer("expressDetect");
    private PerfMetrics.CostTimer gestureDetectTimer = new PerfMetrics.CostTimer("gestureDetect");
    private PerfMetrics.CostTimer imageSegTimer = new PerfMetrics.CostTimer("imageSegCost");
    private PerfMetrics.CostTimer cpuProcessTimer = new PerfMetrics.CostTimer("cpuProcessCost");
    private String remark= "";

    private PerfMetrics() {

    }

    public class CostTimer{
        private String name;
        private long count;
        private long totalCost;
        private final Object lock = new Object();
        private long startTime;

        /**
         * A startTime of -1 marks a timer that has recorded nothing yet.
         */
        CostTimer(String name){
            this.name = name;
            startTime = -1;
            count = 0;
            totalCost = 0;
        }
        /**
         * The first call stamps startTime from elapsedRealtime; each call adds its cost and
         * increments count, so records of 12 and 8 leave count 2 and totalCost 20.
         */
        public void record(long costTimeMillis){
            synchronized (lock){
                if (startTime == -1){
                    startTime = SystemClock.elapsedRealtime();
                }
                totalCost += costTimeMillis;
                count++;
            }
        }
    }

    /**
     * Creation of the instance waits until getInstance first loads this class, and class
     * initialisation makes sure only one instance is created.
     */
    private static class InstanceHolder{
        private static PerfMetrics instance = new PerfMetrics();
    }

    public static PerfMetrics getInstance(){
        return PerfMetrics.InstanceHolder.instance;
    }

    public void recordExpressCost(long costTime){
        expressDetectTimer.record(costTime);
    }

    public void recordGestureCost(long costTime){
        gestureDetectTimer.record(costTime);
    }

    public void recordImageSegCost(long costTime){
        imageSegTimer.record(costTime);
    }
}

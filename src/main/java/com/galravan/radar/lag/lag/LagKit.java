/*
 * Connects a LagMonitor to the Kit lifecycle. innerStart creates one monitor and attaches a
 * listener that passes each LagRecord to recordLog, except records whose page name equals
 * LeakPage's simple name. stop halts the monitor and drops it, so a later innerStart builds a
 * fresh one.
 */
package com.galravan.radar.lag.lag;

import com.galravan.radar.core.Kit;
import com.galravan.radar.memory.leak.view.LeakPage;

/**
 * LagKit类继承自Kit类，负责卡顿监控
 */
public class LagKit extends Kit {

    /**
     * 卡顿监视器
     * LagMonitor是一个自定义的监视器类，用于监测主线程的卡顿情况
     */
    private LagMonitor monitor;

    /**
     * 启动卡顿监控功能的核心方法
     * 重写Kit类中的innerStart方法
     */
    @Override
    public void innerStart() {
        // 确保LagMonitor只被初始化一次
        if(monitor == null) {
            // 创建LagMonitor实例
            monitor = new LagMonitor();
            // 设置卡顿监听器
            monitor.setListener(new LagMonitor.LagListener() {
                /**
                 * 当检测到卡顿时的回调方法
                 * @param lagRecord 包含卡顿信息的记录对象
                 */
                @Override
                public void onLag(LagRecord lagRecord) {
                    // 不统计泄漏页面的卡顿
                    if(LeakPage.class.getSimpleName().equals(lagRecord.getPageName()))
                        return;
                    // 写入卡顿日志
                    recordLog(lagRecord);
                }
            });
            // 开始监控卡顿
            monitor.startMonitoring();
        }
    }

    /**
     * 停止监控的方法
     * 重写Kit类中的stop方法
     */
    @Override
    public void stop() {
        super.stop();
        // 停止卡顿监控
        if(monitor != null) {
            monitor.stopMonitoring();
            // Clearing the reference lets the null check in innerStart create and start a new
            // monitor on restart.
            monitor = null;
        }
    }

    /**
     * 获取卡顿监控的类型
     * @return 返回卡顿监控的类型标识
     */
    @Override
    public int getType() {
        // Returns 1, the same value LagRecord.getLogType reports.
        return 1;
    }
}

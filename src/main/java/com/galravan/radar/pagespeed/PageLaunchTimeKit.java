/*
 * Measures how long an activity takes from just before its creation to its first draw, and saves a
 * log when that time passes a configured threshold. Before an activity is created, the lifecycle
 * callback starts a PageTimeLog and keeps it with the activity in currentPage. After creation, it
 * wraps the decor view's first child in a PageTimingLayout, which times measure, layout and draw.
 * On the first draw that layout calls onPageLogReady, which collects the sampled stacks, stops
 * sampling and keeps the log only if it still belongs to currentPage. innerStart registers the
 * callback and reads the threshold; stop undoes both.
 */
package com.galravan.radar.pagespeed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.galravan.hook.activity.callback.ActivityHooks;
import com.galravan.hook.activity.callback.BaseLifecycleCallback;
import com.galravan.radar.core.Kit;
import com.galravan.radar.core.config.RadarConfig;
import com.galravan.radar.core.log.LogManager;
import com.galravan.radar.core.pagepath.PagePathRecorder;
import com.galravan.radar.core.stacktrace.StackSampler;
import com.galravan.radar.core.util.RadarLogger;
import com.galravan.radar.core.util.RadarUtils;
import com.galravan.radar.pagespeed.PageTimingLayout.PageLogListener;

import java.util.List;

/**
 * <br>
 * Description: 上报进入Page 超过阈值的页面<br>
 */
public class PageLaunchTimeKit extends Kit implements PageLogListener {

    /**
     * Milliseconds, compared with PageTimeLog.getTotalTime; the 200 default is replaced from
     * RadarConfig in innerStart.
     */
    public static long timeoutThreshold = 200;
    /**
     * Static flag read by beforeActivityCreate; set from isRunning in innerStart and cleared in
     * stop.
     */
    public static boolean enabled = false;

    /**
     * Only one page is tracked at a time: each new activity replaces it, and only the destroy of
     * that same activity clears it.
     */
    public Pair<Activity, PageTimeLog> currentPage;
    /**
     * Started in innerStart; sampling is switched on at each activity creation and off when a page
     * log is ready, so traces span creation to first draw.
     */
    public StackSampler stackTracer = new StackSampler(false);

    public BaseLifecycleCallback lifecycleCallback = new BaseLifecycleCallback() {
        @Override
        public void beforeActivityCreate(Activity activity, Bundle savedInstanceState) {
            if (!isEnabled()) {
                RadarLogger.debug("RadarPageTime 未开启");
                return;
            }
            if (activity == null) {
                return;
            }
            stackTracer.setEnabled(true);
            RadarLogger.debug("beforeActivityCreate: " + activity.hashCode());
            PageTimeLog pageTimeLog = new PageTimeLog();
            pageTimeLog.markStart();
            String actName = RadarUtils.getPageName(activity);
            pageTimeLog.setPageName(actName);
            // Seeds the layout total with the value reported for the activity; later onLayout
            // passes add to it.
            pageTimeLog.addLayoutTime(RadarUtils.getLayoutTime(activity, false));
            currentPage = Pair.create(activity, pageTimeLog);
            // The same Pair's hash is recomputed in onPageLogReady, so a log whose page was
            // replaced by a newer activity is dropped.
            pageTimeLog.setPageId(currentPage.hashCode());
        }

        @Override
        public void afterActivityCreate(Activity activity, Bundle savedInstanceState) {
            // Only the activity recorded by beforeActivityCreate is wrapped; if another activity
            // was created in between, currentPage no longer matches.
            if (currentPage != null && currentPage.first == activity) {
                PageTimeLog pageTimeLog = currentPage.second;
                if (pageTimeLog == null) {
                    return;
                }
                hookDecorView(activity, pageTimeLog);
            }
        }

        @Override
        public void afterActivityDestroy(Activity activity) {
            if (currentPage != null && currentPage.first == activity) {
                currentPage = null;
            }
        }

    };

    public static boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getType() {
        return 2;
    }


    @Override
    public void innerStart() {
        ActivityHooks.addCallback(lifecycleCallback);
        timeoutThreshold = RadarConfig.getInstance().getPageTimeThreshold();
        enabled = isRunning();
        stackTracer.start();
    }

    @Override
    public void stop() {
        super.stop();
        stackTracer.stop();
        ActivityHooks.removeCallback(lifecycleCallback);
        enabled = false;
    }

    /**
     * Moves the decor view's first child into a PageTimingLayout, which is then added back to the
     * decor view so all content is measured, laid out and drawn through it.
     */
    public final void hookDecorView(Activity activity, PageTimeLog pageLog) {
        if (pageLog == null) {
            return;
        }
        ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        View mRootView = mDecorView.getChildAt(0);
        if (mRootView.getParent() != mDecorView) {
            return;
        }
        RadarLogger.debug("hookDecorView");
        PageTimingLayout pageTimingLayout = new PageTimingLayout(activity.getApplicationContext());
        // The root must leave the decor view before being added to the new layout, since Android
        // throws if a view that still has a parent is added elsewhere.
        mDecorView.removeView(mRootView);
        pageTimingLayout.addView(mRootView);
        mDecorView.addView(pageTimingLayout);
        pageTimingLayout.setListener(this);
        // Set last: passes that run before the log is set are not timed.
        pageTimingLayout.setPageLog(pageLog);
    }

    @Override
    public void onPageLogReady(PageTimeLog pageLog) {
        //保存堆栈
        List<StackTraceElement[]> traces = stackTracer.getStackTraces();
        stackTracer.setEnabled(false);
        if (pageLog == null || currentPage == null) {
            return;
        }
        if (pageLog.getPageId() != currentPage.hashCode()) {
            return;
        }
        long spendTime = pageLog.getTotalTime();
        // Totals above 5000 ms are treated as abnormal and never saved.
        if (spendTime > 5000) {//跳过异常Log
            return;
        }
        // With the threshold at 200, a total of 350 attaches the page path and traces and is
        // saved, while 150 is discarded.
        if (spendTime > timeoutThreshold) {
            RadarLogger.warn("页面超时! " + spendTime);
            pageLog.setPagePath(PagePathRecorder.getInstance().getPagePath());
            pageLog.setStackTraces(traces);
            LogManager.getInstance().save(pageLog);
        }
    }

}

/*
 * Wraps a page's content so the time spent measuring, laying out and drawing its children is added
 * to a PageTimeLog. The log is marked created on the first attach to a window and finished on the
 * first draw, when the listener gets it; the layout then drops the log, so later passes are not
 * recorded.
 */
package com.galravan.radar.pagespeed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.galravan.radar.core.util.RadarLogger;

public class PageTimingLayout extends FrameLayout {

    public PageTimeLog pageLog;
    public PageLogListener listener;
    /**
     * Makes markCreated run on the first attach only, even if the view is detached and attached
     * again.
     */
    public boolean firstAttach = true;

    public PageTimingLayout(Context context) {
        super(context);
    }

    public void setPageLog(PageTimeLog pageLog) {
        this.pageLog = pageLog;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The clock brackets only the super call, so only the children's drawing is counted.
        long startTime = System.currentTimeMillis();
        super.dispatchDraw(canvas);
        if (pageLog != null) {
            pageLog.markDrawn(System.currentTimeMillis() - startTime);
            if (listener != null) {
                listener.onPageLogReady(pageLog);
            }
            // Cleared so that only the first draw reports; later measure, layout and draw passes
            // add nothing.
            pageLog = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (firstAttach) {
            if (pageLog != null) {
                pageLog.markCreated();
            }
            RadarLogger.debug("onAttachedToWindow");
        }
        firstAttach = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RadarLogger.debug("onDetachedFromWindow");
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        long startTime = System.currentTimeMillis();
        super.onLayout(changed, l, t, r, b);
        if (pageLog != null) {
            pageLog.addLayoutTime(System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pageLog != null) {
            pageLog.addMeasureTime(System.currentTimeMillis() - start);
        }
    }

    public void setListener(PageLogListener listener) {
        this.listener = listener;
    }

    /**
     * Receives a page log once, right after its first draw.
     */
    public interface PageLogListener {
        void onPageLogReady(PageTimeLog log);
    }
}

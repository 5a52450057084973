/*
 * Turns ViewPager's horizontal paging into vertical paging. The transformer moves each page from
 * its horizontal slot to a vertical one. Both touch handlers swap the event's axes before passing
 * it to ViewPager, then swap them back so the caller sees the event unchanged.
 * onInterceptTouchEvent also tracks its own drag state from the raw coordinates, so a mostly
 * vertical move past the touch slop claims the gesture. setScrollable(false) makes both handlers
 * return false.
 */
package com.tellavo.zao.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: pages are laid out top to bottom by a transformer and touch
 * coordinates are swapped so a vertical drag moves the pager.
 */
public class VerticalViewPager extends ViewPager {

    /** True once the current gesture moved vertically past getTouchSlop(). */
    protected boolean isBeingDragged;
    private boolean scrollable = true;
    private float downX;
    private float downY;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels ViewPager's horizontal offset and adds a vertical one: at position 1 a
                // 1080x1920 page gets translationX -1080 and translationY 1920, so it sits right
                // below the current page.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    protected int getTouchSlop() {
        return ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Maps y onto the x axis and x onto the y axis, scaled by the view's size. For a 1080x1920
     * view, (540, 480) becomes (270, 960), and a second call gives back (540, 480), which is why
     * each handler calls it twice. Before layout, when the size is zero, the event is left as it
     * is.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A new gesture starts undragged.
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                // Claims the gesture only when the vertical distance beats both the slop and the
                // horizontal distance: with a slop of 8, dy 20 and dx 5 intercept, but dy 20 and
                // dx 30 do not.
                if (!isBeingDragged && dy > getTouchSlop() && dy > Math.abs(ev.getX() - downX)) {
                    isBeingDragged = true;
                }
                break;
            default:
                break;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Restores the caller's coordinates.
        swapXY(ev);
        return intercepted || isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clears the drag flag when the gesture ends.
            isBeingDragged = false;
        }
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }
}

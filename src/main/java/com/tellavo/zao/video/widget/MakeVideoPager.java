/*
 * A vertical pager that can turn off scrolling completely and lets a listener force interception
 * of a gesture at its first touch. When the listener asks to intercept on ACTION_DOWN, the base
 * pager is marked as already dragging, so the moves that follow scroll the pages.
 */
package com.tellavo.zao.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tellavo.zao.framework.widget.VerticalViewPager;

public class MakeVideoPager extends VerticalViewPager {

  private boolean scrollable = true;
  private OnInterceptListener listener;

  public interface OnInterceptListener {
    boolean shouldIntercept();
  }

  public MakeVideoPager(Context context) {
    super(context);
  }

  public MakeVideoPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!scrollable) {
      return false;
    }
    boolean intercept = false;
    if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
      intercept = listener.shouldIntercept();
    }
    // The base pager is still called for every event, so it records the touch even when the
    // listener has already decided the result.
    boolean result = super.onInterceptTouchEvent(ev) || intercept;
    if (intercept) {
      isBeingDragged = true;
    }
    return result;
  }

  @Override
  public void setScrollable(boolean scrollable) {
    super.setScrollable(scrollable);
    this.scrollable = scrollable;
  }

  public void setEventListener(OnInterceptListener listener) {
    this.listener = listener;
  }

  /**
   * Returns a fixed slop of 5 instead of the base pager's value.
   */
  @Override
  protected int getTouchSlop() {
    return 5;
  }
}

package com.tellavo.zao.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ZaoViewPager {

  private boolean slideEnabled = true;

  public void setSlide(boolean slideEnabled) {
    this.slideEnabled = slideEnabled;
  }

  public ViewPagerSlide(Context context) {
    super(context);
  }

  public ViewPagerSlide(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Both interception and touch handling are blocked while sliding is disabled, so swipes go to
   * children first and never page.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return slideEnabled && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return slideEnabled && super.onTouchEvent(ev);
  }
}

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
   * Only interception is blocked while sliding is disabled; onTouchEvent is inherited, so swipes
   * go to children first.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return slideEnabled && super.onInterceptTouchEvent(ev);
  }
}

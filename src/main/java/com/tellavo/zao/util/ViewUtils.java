/*
 * Static helpers for Android UI code: converting dp and dimension resources to pixels, measuring
 * screen, status bar, navigation bar and content heights, scrolling and reading the visible range
 * of a RecyclerView, and playing show or hide animations that also change a view's visibility.
 * Most helpers take their resources from AppDirs.getApplication(); the overloads that take a
 * Context or Activity use that instead. Each show or hide helper first checks the current
 * visibility, so a repeated call does nothing, and reports every visibility change to VdsAgent
 * right after setting it. The class keeps no state of its own.
 */
package com.tellavo.zao.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.text.DecimalFormat;

public class ViewUtils {
  public static int dpToPx(float dp) {
    android.content.res.Resources r = AppDirs.getApplication().getResources();
    // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10dp at
    // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
    return (int) (dp * r.getDisplayMetrics().density + 0.5f);
  }

  public static int dpToPx(Context context, float dp) {
    android.content.res.Resources r = context.getResources();
    return (int) (dp * r.getDisplayMetrics().density + 0.5f);
  }

  public static int dpToPxByDpi(float dp) {
    android.content.res.Resources r = AppDirs.getApplication().getResources();
    // Scales relative to the xhigh bucket (DENSITY_XHIGH, 320 dpi) rather than to mdpi, and
    // truncates without rounding: 10dp on a 480 dpi screen is 10 * 1.5 = 15, while on a 320 dpi
    // screen it stays 10.
    return (int) (dp * (1f * r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_XHIGH));
  }

  public static int dimenResToPx(int resId) {
    android.content.res.Resources r = AppDirs.getApplication().getResources();
    return (int) r.getDimension(resId);
  }

  public static int getScreenWidth() {
    android.content.res.Resources r = AppDirs.getApplication().getResources();
    return r.getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    android.content.res.Resources r = AppDirs.getApplication().getResources();
    return r.getDisplayMetrics().heightPixels;
  }

  public static int getContentHeight(Activity activity) {
    // 屏幕真实高度
    WindowManager wm = activity.getWindowManager();
    Point point = new Point();
    // getRealSize gives the full physical height, including the status bar and any software
    // navigation bar, unlike the display metrics used by getScreenHeight.
    wm.getDefaultDisplay().getRealSize(point);
    int contentHeight = point.y;

    // 应用顶层窗口区域，不包括status bar的高度
    Rect rect = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    int windowContentHeight = rect.height();

    // 屏幕除状态栏的高度
    int statusBarHeight = getStatusBarHeight(activity);
    contentHeight -= statusBarHeight;

    // 判断应用顶层窗口是否包括导航栏。因为使用getRealSize()获取屏幕总高度（包括了状态栏和底部软导航栏）
    boolean hasBottomNavigationBar = Math.abs(contentHeight - windowContentHeight) > 5;
    if (hasBottomNavigationBar) {
      int bottomNavigationBarHeight = getNavigationBarHeight(activity);
      contentHeight -= bottomNavigationBarHeight;
    }

    return contentHeight;
  }

  public static int getStatusBarHeight(Context context) {
    try {
      Resources res = context.getResources();
      // getIdentifier returns 0 when the system dimension is absent, and getDimensionPixelSize(0)
      // then throws, which the catch turns into a 24dp fallback.
      int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
      return res.getDimensionPixelSize(resourceId);
    } catch (Exception e) {
      return dpToPx(24);
    }
  }

  private static int getNavigationBarHeight(Context context) {
    Resources res = context.getResources();
    int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
    // Unlike the status bar lookup, a missing navigation bar dimension is not an error here; it
    // simply counts as 0 height.
    if (resourceId > 0) {
      return context.getResources().getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  /**
   * 按最大小数位数格式化小数
   */
  public static String formatDecimal(float dec, int maxFraction) {
    // The "0.0" pattern keeps at least one fraction digit, and lowering the maximum below that
    // minimum lowers the minimum too: 3.14159 with 2 gives "3.14", 3.0 with 2 gives "3.0", and 3.0
    // with 0 gives "3". Rounding uses DecimalFormat's default half-even mode.
    DecimalFormat df = new DecimalFormat("0.0");
    df.setMaximumFractionDigits(maxFraction);
    return df.format(dec);
  }

  public static int getColorById(int resId) {
    return AppDirs.getApplication().getResources().getColor(resId);
  }

  public static Drawable getDrawableById(int resId) {
    return AppDirs.getApplication().getResources().getDrawable(resId);
  }

  public static void springScale(final View view) {
    // A new spring system is created per call; friction 4 is low against tension 60, so the scale
    // overshoots 1.0 and settles after a few bounces while growing from 0.8.
    SpringSystem.create().createSpring().setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(60.0, 4.0)).addListener(new SimpleSpringListener() {
      @Override
      public void onSpringUpdate(Spring e) {
        super.onSpringUpdate(e);
        float value = (float) e.getCurrentValue();
        view.setScaleY(value);
        view.setScaleX(value);
      }
    }).setCurrentValue(0.8f).setEndValue(1.0f);
  }

  public static void scrollToTop(RecyclerView recyclerView) {
    if (recyclerView == null) {
      return;
    }
    int firstVisiblePos = 0;
    int spanCount = 1;
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it; in
    // the other order its span count would never be read.
    if (layoutManager instanceof GridLayoutManager) {
      firstVisiblePos = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
      spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
    } else if (layoutManager instanceof LinearLayoutManager) {
      firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      // Only the first span's position is used for a staggered grid.
      firstVisiblePos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null)[0];
      spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
    }

    // Far-off lists jump instead of animating: with 3 spans the threshold is 45, so a first
    // visible position of 50 jumps straight to the top while 30 scrolls smoothly. A layout manager
    // of any other type keeps position 0 and scrolls smoothly.
    if (firstVisiblePos > spanCount * 15) {
      recyclerView.scrollToPosition(0);
    } else {
      recyclerView.smoothScrollToPosition(0);
    }
  }

  public static int[] getVisibleItemRange(RecyclerView recyclerView) {
    int[] range = new int[2];
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    // GridLayoutManager also takes this branch as a subclass; any other layout manager, or none,
    // leaves the range as {0, 0}.
    if (layoutManager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
      range[0] = linearLayoutManager.findFirstVisibleItemPosition();
      range[1] = linearLayoutManager.findLastVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)
          layoutManager;
      int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions((int[]) null);
      int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);
      range[0] = firstPositions[0];
      for (int pos : firstPositions) {
        // Empty spans report a negative position, which is skipped unless every span is empty, in
        // which case range[0] stays negative: firsts {4, -1, 3} give 3.
        if (pos >= 0 && (range[0] < 0 || pos < range[0])) {
          range[0] = pos;
        }
      }
      // Takes the smallest first position and the largest last position across all columns, so
      // the range spans every column.
      range[1] = lastPositions[0];
      // Negative last positions never raise the maximum, so lasts {10, -1, 12} give 12.
      for (int pos : lastPositions) {
        range[1] = Math.max(range[1], pos);
      }
    }
    return range;
  }

  public static RotateAnimation createRotateAnimation() {
    // Rotates 0 to 359 degrees around the view's centre, so the frame after a restart is not a
    // repeat of the last one.
    RotateAnimation anim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    anim.setFillAfter(false);
    anim.setInterpolator(new LinearInterpolator());
    anim.setDuration(700);
    // A repeat count of -1 is Animation.INFINITE; with the linear interpolator the view spins at a
    // constant one turn per 700ms until the animation is cleared.
    anim.setRepeatCount(-1);
    anim.setRepeatMode(Animation.RESTART);
    return anim;
  }

  public static void fadeOut(final View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Clearing first stops a running animation on this view so the new one does not combine with
    // it.
    view.clearAnimation();
    Animation animation = new AlphaAnimation(1, 0);
    animation.setDuration(200);
    view.startAnimation(animation);
    // The visibility is set at once while the fade still plays, because a parent keeps drawing a
    // non-visible child while that child has an animation attached.
    view.setVisibility(View.INVISIBLE);
    VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
  }

  public static void fadeIn(final View view) {
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }
    view.clearAnimation();
    Animation animation = new AlphaAnimation(0, 1);
    animation.setDuration(200);
    view.startAnimation(animation);
    view.setVisibility(View.VISIBLE);
    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
  }

  public static void slideInFromBottom(final View view) {
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }

    view.clearAnimation();
    // The animation resources named here are loaded by ID from the application's resources, so
    // their timing is defined there and not in this class.
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim
        .bottom_enter);
    view.startAnimation(animation);
    view.setVisibility(View.VISIBLE);
    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
  }

  public static void slideOutToBottom(final View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    view.clearAnimation();
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim
        .bottom_exit);
    view.startAnimation(animation);
    view.setVisibility(View.INVISIBLE);
    VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
  }

  public static void slideInFromLeft(final View view) {
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }

    view.clearAnimation();
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim.slide_in);
    view.startAnimation(animation);
    view.setVisibility(View.VISIBLE);
    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
  }

  public static void slideOutToLeft(final View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    view.clearAnimation();
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim.slide_out);
    // Unlike slideOutToBottom, this hides the view only when the animation ends and uses GONE, so
    // the view keeps its layout space until the slide finishes and then releases it.
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    view.startAnimation(animation);
  }

  public static void slideOutWithCallback(final View view, final AnimationEndCallback callback) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    view.clearAnimation();
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim.slide_out);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The callback runs before the view is set to GONE, so it still sees the view as visible;
        // a null callback only skips that step.
        if (callback != null) {
          callback.onAnimationEnd2();
        }
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    view.startAnimation(animation);
  }

  public static void slideInFromRight(final View view) {
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }

    view.clearAnimation();
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim
        .slide_right_in);
    view.startAnimation(animation);
    view.setVisibility(View.VISIBLE);
    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
  }

  public static void slideOutToRight(final View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    view.clearAnimation();
    Animation animation = AnimationUtils.loadAnimation(AppDirs.getApplication(), R.anim
        .slide_right_out);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    view.startAnimation(animation);
  }

  public static void hideSoftInput(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
        .INPUT_METHOD_SERVICE);
    View currentFocus = activity.getCurrentFocus();
    if (currentFocus == null) {
      // With nothing focused, a new view built from the activity is used so there is still a view
      // to take a window token from.
      currentFocus = new View(activity);
    }
    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
  }

  public interface AnimationEndCallback {
    void onAnimationEnd2();
  }

  public static Activity getActivity(View view) {
    Activity activity = null;
    if (view != null) {
      Context context = view.getContext();
      // Unwraps nested ContextWrapper layers until it reaches an Activity or a context that is not
      // a wrapper; null is returned for a null view or when no Activity is found.
      while (!(context instanceof Activity) && context instanceof ContextWrapper) {
        context = ((ContextWrapper) context).getBaseContext();
      }
      if (context instanceof Activity) {
        activity = (Activity) context;
      }
    }
    return activity;
  }

  public static int[] getLocationOnScreen(View view) {
    // A null view yields null rather than an empty array, so callers must check before indexing.
    int[] position = null;
    if (view != null) {
      position = new int[2];
      view.getLocationOnScreen(position);
    }
    return position;
  }

  public static Bitmap blurBitmap(Context context, Bitmap sourceBitmap, int radius,
      float scaleRatio) {
    // Downscaling first cuts the pixel work and widens the blur relative to the original; the
    // returned bitmap keeps the scaled size: a 1000x500 source at 0.25 comes back 250x125.
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.round(sourceBitmap
        .getWidth() * scaleRatio), Math.round(sourceBitmap.getHeight() * scaleRatio), false);
    Bitmap blurredBitmap = scaledBitmap;

    // 创建一个RenderScript环境，该环境管理RenderScript资源
    RenderScript rsScript = RenderScript.create(context);
    // 创建一个RenderScript内存对象，用于获取数据到RenderScript中
    Allocation input = Allocation.createFromBitmap(rsScript, blurredBitmap);
    // create an empty output Allocation to receive the filter results.
    Allocation output = Allocation.createTyped(rsScript, input.getType());

    // 创建一个高斯模糊脚本
    ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
    blurScript.setInput(input);
    // ScriptIntrinsicBlur accepts a radius above 0 and up to 25; other values make setRadius
    // throw.
    blurScript.setRadius(radius);
    blurScript.forEach(output);

    // The blur is written back into the scaled bitmap, which is the one returned.
    output.copyTo(blurredBitmap);

    rsScript.destroy();

    return blurredBitmap;
  }

  /**
   * 将 View 绘制为 Bitmap，宽高都大于 0 时先按 dp 尺寸精确测量
   */
  public static Bitmap createBitmapFromView(final View view, int viewWidthDp, int viewHeightDp) {
    // When either size is 0 or less, no measure happens here and the view's existing measured size
    // is used.
    if (viewWidthDp > 0 && viewHeightDp > 0) {
      int viewWidth = dpToPx(viewWidthDp);
      int viewHeight = dpToPx(viewHeightDp);

      view.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View
          .MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
    }
    // Laying out at the origin with the measured size gives the view real bounds, which the
    // drawing cache needs before it can render.
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache(true);
    // The bitmap is taken from the cache before the cache is turned off again.
    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.setDrawingCacheEnabled(false);
    return bitmap;
  }
}

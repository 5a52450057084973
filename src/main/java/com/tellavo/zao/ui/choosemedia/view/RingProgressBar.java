/*
 * Draws a circular progress ring: a full background circle with an arc over it, stroked with a
 * sweep gradient. The constructor reads styled attributes for colors, sizes and max, then builds
 * the three paints from them. onSizeChanged derives the center, radius, arc bounds and gradient
 * from the view's size, and onDraw relies on all of those being set. setProgress clamps the new
 * value to max and requests a redraw.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.util.PlaceholderColors;

/**
 * 圆形progressBar
 */
public class RingProgressBar extends View {

  private Context context;
  private int centerX, centerY; //圆心坐标
  private int bgColor; //背景颜色
  private Paint bgPaint, progressPaint, textPaint;
  private float strokeWidth; //圆弧的宽度
  private int radius;  //半径
  private int progress; //当前进度
  private RectF arcRect; //圆弧的外接矩形区域
  private int max; //最大进度
  private int progressColor; //进度颜色
  private boolean showText; //是否显示数字
  private int textColor; //数字颜色
  private float textSize; //数字大小
  private SweepGradient gradient;

  public RingProgressBar(Context context) {
    this(context, null);
  }

  public RingProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    loadAttributes(context, attrs);
    initPaints();
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    // indices into the RingProgressBar styleable
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar);
    bgColor = array.getColor(1, Color.GRAY);
    progressColor = array.getColor(2,
        Color.GREEN);
    textColor = array.getColor(5,
        Color.GREEN);
    // getDimension returns pixels, so the fallbacks 16 and 5 are raw pixels, not dp or sp.
    textSize = array.getDimension(7, 16);
    strokeWidth = array.getDimension(3, 5);
    max = array.getInteger(0, 100);
    showText = array.getBoolean(6, true);
    array.recycle();
  }

  private void initPaints() {
    //背景画笔
    bgPaint = new Paint();
    bgPaint.setColor(bgColor);
    bgPaint.setStyle(Paint.Style.STROKE);
    bgPaint.setStrokeWidth(strokeWidth);
    bgPaint.setAntiAlias(true);
    //进度画笔
    progressPaint = new Paint();
    progressPaint.setColor(progressColor);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setAntiAlias(true);
    // A round cap puts a half-circle on each end of the arc, so the stroke reaches about half a
    // stroke width past the swept angle at both ends.
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setStyle(Paint.Style.STROKE);
    //文字的画笔
    textPaint = new Paint();
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    centerX = getWidth() / 2;
    centerY = getHeight() / 2;
    // The radius comes from the width alone, and half the stroke is subtracted so the stroke stays
    // inside the view. For example, width 200 and stroke 10 give centerX 100 and radius 95, so the
    // stroke covers 90 to 100 pixels from the center.
    radius = (int) (centerX - strokeWidth / 2f);
    // The arc's bounding square shares the circle's center and radius, so the progress arc lies
    // exactly over the background circle.
    arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    final int[] SWEEP_GRADIENT_COLORS = new int[]{
        PlaceholderColors.argb(191, 255, 109, 0),
        PlaceholderColors.argb(255, 255, 109, 0), PlaceholderColors.argb(0, 255, 109, 0),
        PlaceholderColors.argb(63, 255, 109, 0),
        PlaceholderColors.argb(127, 255, 109, 0),
        PlaceholderColors.argb(191, 255, 109, 0),
    };
      // There is one stop for each of the six colors, in order. Stops at 0.24999 and 0.25 sit
      // almost together, so the gradient switches abruptly from the second color to the third.
      // SweepGradient measures angle 0 along the positive x axis from its center.
      float[] gradientPos = new float[]{0.0f, 0.24999f, 0.25f, 0.5f, 0.75f, 1.1f};

      gradient = new SweepGradient(centerX, centerY, SWEEP_GRADIENT_COLORS,
          gradientPos);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //draw outside circle
    canvas.drawCircle(centerX, centerY, radius, bgPaint);

    // draw arc
     progressPaint.setShader(gradient);
      // Canvas angles run clockwise from the positive x axis, so the arc starts 95 degrees round.
      // The sweep is progress * 360 / max, capped at 350. Progress 30 of 100 gives 108 degrees,
      // and 100 of 100 gives 360, which is capped to 350. With max 0, setProgress forces progress
      // to 0, so 0/0 yields NaN, which casts to 0, and no arc is drawn.
      canvas.drawArc(arcRect, 95, Math.min((int) ((progress * 360.0f / max)), 350), false, progressPaint);
  }

  public int getMax() {
    return max;
  }

  /**
   * Rejects negatives and only stores the value. The current progress is left as it is, and the
   * ring reflects the new max at the next redraw.
   */
  public void setMax(int max) {
    if (max < 0) {
      throw new IllegalArgumentException("max not less than 0");
    }
    this.max = max;
  }

  public int getProgress() {
    return progress;
  }

  /**
   * Negative values throw, and values above max are stored as max. invalidate() schedules onDraw,
   * which turns the stored value into the arc's sweep.
   */
  public void setProgress(int progress) {
    if (progress < 0) {
      throw new IllegalArgumentException("progress not less than 0");
    }
    if (progress > max) {
      progress = max;
    }
    this.progress = progress;
    invalidate();
  }

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }
}

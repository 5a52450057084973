/*
 * Draws a progress arc that starts at the top and runs clockwise; its sweep is the completed steps
 * times one step's share of 360 degrees, plus an animated offset. setStep stores the step and
 * starts a 200 ms linear animation that grows the offset from 0 to one step's share, then tells
 * the listener it has ended. reset cancels that animation and returns the arc to zero.
 * setTotalStep takes effect only before progress begins.
 */
package com.talvetra.mncertification.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorviria.xscan.utils.MUIUtils;

import scan.sdk.base.Colors;
import scan.sdk.base.Dimens;

/**
 * 动画view
 */
public class ScanStatusProgressView extends View {
    private int centerX, centerY, radius; //圆心和半径
    /**
     * Defaults to 4 until setTotalStep is called; it must not be 0, because onDraw and
     * startAnimation divide by it.
     */
    int totalStep = 4;
    private int currentStep; //当前步骤
    private int animOffset;
    private Paint paint = new Paint();
    private RectF arcRect;
    private ValueAnimator animator;
    private ScanProgressListener listener;
    public ScanStatusProgressView(Context context) {
        this(context, null);
    }

    public ScanStatusProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanStatusProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(MUIUtils.getDimensionPixelSize(getContext(), Dimens.stroke_width_progress_circle));
        paint.setColor(MUIUtils.getColor(getContext(), Colors.progress_circle_color));
        paint.setAntiAlias(true);
        centerY = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_y);
        radius = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_r);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = w / 2;
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setTotalStep(int totalStep) {
        // Any step above 0 locks the total, so the per-step angle cannot change mid-progress;
        // reset unlocks it by setting currentStep back to zero.
        if (currentStep > 0) return;//进度已开始
        this.totalStep = totalStep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The per-step angle uses integer division. With 4 steps each is 90 degrees, so after
        // setStep(1) the sweep grows from 90 to 180. With 7 steps each is 51, so seven steps cover
        // 357.
        canvas.drawArc(arcRect, -90, currentStep * (360 / totalStep) + animOffset, false, paint);
    }

    /**
     * 移至 step 进度
     */
    public void setStep(int step) {
        currentStep = step;
        startAnimation();
    }

    private void startAnimation() {
        // While an animation runs, a new step is stored but no new animation starts; the running
        // one keeps its end value, and the new currentStep shows on its next frame.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofInt(0, 360 / totalStep);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animOffset = (int) animation.getAnimatedValue();

                invalidate();

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On Android, cancelling a running animation also delivers onAnimationEnd, so
                // reset and detaching from the window notify the listener too.
                if (listener != null) {
                    listener.onScanProgressAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        currentStep = 0;
        animOffset = 0;
        invalidate();
    }

    public interface ScanProgressListener {
        /**
         * 当 setStep 动画执行完毕
         */
        void onScanProgressAnimEnd();
    }

    /**
     * 进度条动画完成的回调
     */
    public void setScanProgressListener(ScanProgressListener listener) {
        this.listener = listener;
    }
}

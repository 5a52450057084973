/*
 * Draws two concentric rings, each made of four 80-degree arcs, that spin in opposite directions
 * while a repeating 0–360 animation runs. The rings take one colour when a face is present and
 * another when not. onMeasure fixes the geometry, and startAnimation drives the shared angle and
 * invalidates on every frame. setFaceState only swaps the colour that onDraw applies on the next
 * frame.
 */
package com.talvetra.mncertification.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorviria.xscan.utils.MUIUtils;

import scan.sdk.base.Colors;
import scan.sdk.base.Dimens;

public class ScanNormalCircleView extends View {

    /**
     * These are static, so every instance shares them and each constructor overwrites them; the
     * initializer of color therefore reads whatever an earlier instance left, or 0, and the
     * constructor then reassigns it.
     */
    private static int hasFaceColor;
    private static int noFaceColor;

    private int color = noFaceColor;

    private Paint paint;

    private int centerX, centerY, innerRadius, outerRadius, measuredWidth; //圆心和半径
    private RectF innerRect, outerRect; //圆形对应的矩形
    private ValueAnimator animator;
    private int angle;

    public ScanNormalCircleView(Context context) {
        this(context, null);
    }

    public ScanNormalCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        hasFaceColor = MUIUtils.getColor(context, Colors.normal_circle_hasface_color);
        noFaceColor = MUIUtils.getColor(context, Colors.normal_circle_noface_color);
        color = noFaceColor;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(hasFaceColor);
        paint.setStrokeWidth(MUIUtils.getDimensionPixelSize(context, Dimens.stroke_width_normal_circle));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        centerY = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_y);
        // The two rings sit a fixed offset inside and outside circle_r; with circle_r at 300 px
        // and an offset of 10 px, the radii are 290 and 310.
        innerRadius = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_r) - MUIUtils.getPixels(getContext(), 5);
        outerRadius = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_r) + MUIUtils.getPixels(getContext(), 5);
        centerX = measuredWidth / 2;
        // The bounding rectangles are built on the first measure only, so a later width change
        // does not move the rings.
        if (innerRect == null) {
            innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
            outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // Arcs are 90 degrees apart with 10-degree gaps. At angle 0 the inner arcs start at -130,
        // -40, 50 and 140, and the outer ones at -85, 5, 95 and 185. A rising angle turns the
        // inner ring clockwise and the outer ring counter-clockwise.
        for (int i = 0; i < 4; i++) {
            canvas.drawArc(innerRect, angle - 130 + i * 90, 80, false, paint);
            canvas.drawArc(outerRect, -85 - angle + i * 90, 80, false, paint);
        }
    }

    public void startAnimation() {
        animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration((long) (3 * 1000));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Each turn takes 3 seconds and restarts from 0, repeating up to 10000 times.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(10000);
        animator.start();
    }

    public void setFaceState(boolean hasFace) {
        color = hasFace ? hasFaceColor : noFaceColor;
    }

}

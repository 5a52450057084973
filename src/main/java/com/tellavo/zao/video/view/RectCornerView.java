/*
 * Draws a pill-shaped progress bar: a rounded rectangle filled with the progress color up to a
 * percentage and with the background color after it. init loads both colors once. onLayout caches
 * the size and sets the corner radius. Each onDraw rebuilds the paint from the current progress.
 * setProgress stores a new value and requests a redraw.
 */
package com.tellavo.zao.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tellavo.zao.R;

public class RectCornerView extends View {

    private Paint paint;
    private int width;
    private int height;
    private int cornerRadius;
    private int[] gradientColors;
    private int backgroundColor;
    private int progressColor;
    /**
     * Read as a percentage out of 100; zero or any negative value draws the whole bar in the
     * background color.
     */
    private int progress = 0;

    public RectCornerView(Context context) {
        super(context);
        init(context);
    }

    public RectCornerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public RectCornerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        backgroundColor = context.getResources().getColor(R.color.make_status_bg_color);
        progressColor = context.getResources().getColor(R.color.make_status_bg_progress_color);
        gradientColors = new int[]{progressColor, backgroundColor};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        // Half the height makes both ends full semicircles; for example, height 40 gives radius
        // 20.
        cornerRadius = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is rebuilt on every draw, so the gradient uses the width cached by the latest
        // onLayout.
        updateProgressPaint();
        canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius, paint);
    }

    // Hard-edged two-color gradient: the progress color up to the progress fraction, background after it
    private void updateProgressPaint() {
        if (progress <= 0) {
            // Clears any gradient left from an earlier positive progress, since a shader would
            // otherwise override the plain color set next.
            paint.setShader(null);
            paint.setColor(backgroundColor);
        } else {
            // For progress 40, p = 0.4. Left of 0.39 × width is progressColor, right of 0.4 ×
            // width is backgroundColor, and CLAMP blends the 1% between them.
            float p = progress / 100f;
            paint.setShader(new LinearGradient(0, height / 2f, width, height / 2f, gradientColors, new float[]{p - 0.01f, p}, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Only stores the value; invalidate schedules onDraw, which builds the matching gradient.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();

    }
}

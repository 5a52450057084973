/*
 * A FrameLayout that sizes itself to a fixed width-to-height ratio and clips its children to a
 * rounded rectangle. initAttributes reads one uniform radius, four corner radii and the ratio from
 * XML. onMeasure turns the given width into an exact height. dispatchDraw builds the clip path on
 * first use and caches it in clipPath, and onSizeChanged drops that cache so the next draw
 * rebuilds it at the new size.
 */
package com.tellavo.zao.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tellavo.zao.R;

/**
 * The container layout with round corner and fixed width-to-height ratio.
 */
public class RoundRatioLayout extends FrameLayout {

    /**
     * Defaults to 1, so a view without attributes is measured square; zero or a negative value
     * turns ratio sizing off and leaves measuring to FrameLayout.
     */
    private float ratio = 1;
    private int radius = -1;
    private float topLeftRadius = -1;
    private float topRightRadius = -1;
    private float bottomRightRadius = -1;
    private float bottomLeftRadius = -1;
    private Path clipPath = null;

    public RoundRatioLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RoundRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RoundRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RoundRatioLayout);

            // Styleable entries are read by position: 0 is the uniform radius, 1 to 4 are the
            // bottom-left, bottom-right, top-left and top-right corners, and 5 is the ratio; -1
            // marks a radius that was not set.
            radius = typedArray.getDimensionPixelSize(0, -1);
            topLeftRadius = typedArray.getDimensionPixelSize(3, -1);
            topRightRadius = typedArray.getDimensionPixelSize(4, -1);
            bottomRightRadius = typedArray.getDimensionPixelSize(2, -1);
            bottomLeftRadius = typedArray.getDimensionPixelSize(1, -1);

            ratio = typedArray.getFloat(5, ratio);
            typedArray.recycle();
        }

        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width divided by ratio, truncated: a width of 1080 with ratio 1.5 gives
            // 720. Both specs become EXACTLY, so the parent's height constraint is not used, and a
            // width of 0 gives a height of 0.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0 || (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0)) {
            if (clipPath == null) {
                clipPath = new Path();
                if (radius > 0) {
                    // A positive uniform radius takes precedence, and the per-corner values are
                    // then ignored.
                    clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
                } else {
                    clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
                }
            }
            canvas.clipPath(clipPath);
        }

        super.dispatchDraw(canvas);
    }
}

/*
 * A FrameLayout that clips its children to a rectangle with one uniform corner radius read from
 * XML. The rounded path is built on the first draw and kept in clipPath. onSizeChanged drops it so
 * the next draw rebuilds it for the new size.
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
 * The container layout with round corner.
 */
public class RoundedLayout extends FrameLayout {

    private float ratio = 1;
    private int radius = -1;
    private Path clipPath = null;

    public RoundedLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RoundedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            // Shares the RoundRatioLayout styleable and reads only entry 0 as the radius and entry
            // 5 as the ratio.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RoundRatioLayout);

            radius = typedArray.getDimensionPixelSize(0, -1);
            ratio = typedArray.getFloat(5, ratio);
            typedArray.recycle();
        }

        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio only picks the branch. When it is positive, as with the default 1, both specs
        // are made EXACTLY at their own sizes and no width-to-height arithmetic is done, so a
        // wrap_content height takes the full size the parent offers.
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping happens only when a positive radius was set; otherwise children draw unclipped.
        if (radius > 0) {
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            }
            canvas.clipPath(clipPath);
        }

        super.dispatchDraw(canvas);
    }
}

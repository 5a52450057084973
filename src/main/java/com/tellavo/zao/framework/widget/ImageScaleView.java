/*
 * Displays its drawable scaled to cover the view when the drawable is smaller than the view in
 * either direction, and never shrinks it. It centres the image horizontally and pins it to the top
 * or bottom edge. The alignment comes from a layout attribute read once in the constructor.
 * setFrame rebuilds the image matrix from the new bounds on each layout, and the matrix scale type
 * set in the constructors is what makes the view draw with that matrix.
 */
package com.tellavo.zao.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellavo.zao.R;

@SuppressLint("AppCompatCustomView")
public class ImageScaleView extends ImageView {
    /**
     * Used when no attributes are given or when the attribute holds a value no constant matches.
     */
    private Alignment alignment = Alignment.TOP_CENTER;
    public ImageScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);

        if (attrs != null) {
            TypedArray a = context
                    .getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.ImageScaleView,
                            0, 0);

            try {
                // Reads index 0 of the ImageScaleView styleable; a missing attribute yields 0,
                // which maps to TOP_CENTER.
                int alignVal = a.getInteger(0, 0);
                alignment = Alignment.fromValue(alignVal);
            } finally {
                a.recycle();
            }

        }
    }

    public ImageScaleView(Context context) {
        this(context, null);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            float imageWidth = r - l;
            float imageHeight = b - t;
            float dareaWidth = getDrawable().getIntrinsicWidth();
            float dareaHeight = getDrawable().getIntrinsicHeight();

            float scale = 1f;

            // Scale stays 1 when the drawable already fills both dimensions, so a larger image is
            // cropped rather than shrunk. Example: a 1080x600 view and a 540x400 drawable give
            // xScale 2 and yScale 1.5; the larger factor, 2, makes the image 1080x800, which
            // covers the view.
            if (imageWidth > dareaWidth || imageHeight > dareaHeight) {
                float xScale = imageWidth / dareaWidth;
                float yScale = imageHeight / dareaHeight;

                scale = Math.max(xScale, yScale);
            }

            dareaWidth *= scale;
            dareaHeight *= scale;

            Matrix matrix = getImageMatrix();
            // setScale replaces the whole matrix, so translations from earlier layouts do not pile
            // up; postTranslate then shifts in view pixels after scaling.
            matrix.setScale(scale, scale, 0f, 0f);

            switch (alignment) {
                case TOP_CENTER:
                    float xTrans = (imageWidth - dareaWidth) / 2;
                    matrix.postTranslate(xTrans, 0);
                    break;
                case BOTTOM_CENTER:
                    xTrans = (imageWidth - dareaWidth) / 2;
                    // With the example above, yTrans is 600 - 800 = -200, which moves the image up
                    // so its bottom edge meets the view's bottom.
                    float yTrans = imageHeight - dareaHeight;
                    matrix.postTranslate(xTrans, yTrans);
                    break;
            }

            setImageMatrix(matrix);
        }

        return super.setFrame(l, t, r, b);
    }

    private enum Alignment {
        TOP_CENTER(0),
        BOTTOM_CENTER(1);

        private int value;

        Alignment(int i) {
            value = i;
        }

        public static Alignment fromValue(int val) {
            for (Alignment align : Alignment.values()) {
                if (align.value == val) {
                    return align;
                }
            }

            return TOP_CENTER;
        }
    }
}

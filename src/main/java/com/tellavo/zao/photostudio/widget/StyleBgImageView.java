/*
 * Draws its image zoomed about the center by clipRatio, so the edges fall outside the view. It
 * then paints a vertical gradient from transparent at the top to grey at the bottom over the whole
 * view, built from the height in onSizeChanged.
 */
package com.tellavo.zao.photostudio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tellavo.zao.R;

public class StyleBgImageView extends AppCompatImageView {

    private float clipRatio = 1.25f;

    private Paint paint;

    private LinearGradient gradient;

    private int transparentColor = getResources().getColor(R.color.bg_transparent);

    private int greyColor = getResources().getColor(R.color.bg_grey);

    public StyleBgImageView(Context context) {
        super(context);
        paint = new Paint();
    }

    public StyleBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public StyleBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    public void setClipRatio(float clipRatio) {
        // Values below 1 are raised to 1, so the image is never shrunk inside the view; the
        // default 1.25 crops a fifth of each dimension.
        this.clipRatio = Math.max(1F, clipRatio);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = new LinearGradient(0, 0, 0, h, transparentColor, greyColor, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the scale to the image, so the gradient rectangle covers the
        // unscaled view bounds.
        canvas.save();
        canvas.scale(clipRatio, clipRatio, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}

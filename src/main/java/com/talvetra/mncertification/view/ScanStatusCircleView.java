/*
 * Draws a circle at a resource-defined height and radius, centred horizontally: a stroked outline
 * while idle and a ring of small dots while scanning. setStartScan switches between the two and
 * asks for a redraw. The x centre is set in onSizeChanged.
 */
package com.talvetra.mncertification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorviria.xscan.utils.MUIUtils;

import scan.sdk.base.Colors;
import scan.sdk.base.Dimens;

public class ScanStatusCircleView extends View {

    private int centerX, centerY, radius; //圆心和半径
    private boolean scanning;
    private Paint ringPaint, tickPaint, circlePaint;

    public ScanStatusCircleView(Context context) {
        this(context, null);
    }

    public ScanStatusCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanStatusCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        circlePaint = new Paint();
        circlePaint.setColor(MUIUtils.getColor(getContext(), Colors.alive_state_circle_color));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(MUIUtils.getDimensionPixelSize(getContext(), Dimens.stroke_width_alive_status_circle));

        tickPaint = new Paint();
        tickPaint.setColor(Color.BLACK);
        tickPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setColor(MUIUtils.getColor(getContext(), Colors.alive_state_circle_color));
        ringPaint.setStyle(Paint.Style.STROKE);

        // centerY and radius are read once, at construction, so changes in view height do not
        // affect them.
        centerY = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_y);
        radius = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_r);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanning) {
            // The loop hits the multiples of 10 from 0 to 360, which is 37 rotations, but 0 and
            // 360 land on the same spot, so 36 distinct dots of radius 2 px appear. Each dot is
            // drawn at the circle's bottom point and rotated about the centre.
            for (int i = 0; i <= 360; i++) {
                if (i % 10 == 0) {
                    // save and restore undo each rotation so rotations do not accumulate across
                    // iterations.
                    canvas.save();
                    canvas.rotate(i, centerX, centerY);
                    canvas.drawCircle(centerX, centerY + radius, 2, tickPaint);
                    canvas.restore();
                }
            }
        } else {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }
    }

    public void setStartScan(boolean scanning) {
        this.scanning = scanning;
        invalidate();
    }
}

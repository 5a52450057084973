/*
 * A view whose whole drawing, background and children included, is clipped to the area outside a
 * circle, leaving a round hole through which views behind it show.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.tellavo.zao.util.ViewUtils;

public class CircleCoverView extends View {
    private Paint paint;
    /**
     * Gap in pixels between the left and right edges and the hole, converted from 10 dp once per
     * instance.
     */
    private int inset = ViewUtils.dpToPx(10.0F);

    public CircleCoverView(Context context) {
        super(context);
        init();
    }

    public CircleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void draw(Canvas canvas) {
        // Everything outside the inset circle is drawn, the circle itself stays see-through
        Path path = new Path();
        // Both centre coordinates use the width, so the hole sits at the top of a tall view; a 300
        // px wide view with a 30 px inset gets a circle centred at (150, 150) with radius 120.
        path.addCircle(getWidth() / 2f, getWidth() / 2f, getWidth() / 2f - inset, Path.Direction.CCW);
        // DIFFERENCE removes the circle from the clip before super.draw, so background, onDraw and
        // children all skip the hole.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}

/*
 * Shows a camera preview surface as a circle: every size change rebuilds the circle path, and draw
 * clips the canvas to it before the view draws.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.SurfaceView;

/**
 * The camera preview of FeatureVerifyActivity: a square surface shown as the circle inside it.
 */
public class FeatureVerifySurfaceView extends SurfaceView {

    private final Path circle = new Path();

    public FeatureVerifySurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // The radius is half the shorter side, so a 400×300 view gets a circle of radius 150
        // centred at (200, 150).
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.clipPath(circle);
        super.draw(canvas);
    }
}

/*
 * Forces this surface view to a square whose side is the screen width in pixels, read once at
 * construction, regardless of the measure specs it receives.
 */
package com.tellavo.zao.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

public class CustomSurfaceView extends SurfaceView {

    private void loadScreenWidth(Context context) {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
    }

    private int screenWidth;  // 屏幕宽度（像素）

    public CustomSurfaceView(Context context) {
        super(context);
        loadScreenWidth(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadScreenWidth(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs the normal measure pass first, and its result is then overwritten. For
        // example, a 720-pixel-wide screen always gives a 720 by 720 surface.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // widthMeasureSpec heightMeasureSpec mode two bits Unspecified,Exactly,AtMost

        setMeasuredDimension(screenWidth, screenWidth);
    }
}

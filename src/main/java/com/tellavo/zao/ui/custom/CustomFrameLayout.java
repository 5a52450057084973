/*
 * Makes this frame layout a square whose side is the screen width in pixels, read once at
 * construction, whatever size its parent offers.
 */
package com.tellavo.zao.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    private void loadScreenWidth(Context context) {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
    }

    private int screenWidth;  // 屏幕宽度（像素）

    public CustomFrameLayout(Context context) {
        super(context);
        loadScreenWidth(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadScreenWidth(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children against the parent's own specs first. The next call then
        // replaces only this layout's size, so on a 1080-pixel-wide screen it reports 1080 by
        // 1080.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // widthMeasureSpec heightMeasureSpec mode two bits Unspecified,Exactly,AtMost

        setMeasuredDimension(screenWidth, screenWidth);
    }
}

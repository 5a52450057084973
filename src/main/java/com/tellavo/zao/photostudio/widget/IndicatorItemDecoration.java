/*
 * Gives every indicator item 4dp on its left and right. Two neighbours therefore sit 8dp apart,
 * and each end of the row keeps 4dp; top and bottom are left as passed.
 */
package com.tellavo.zao.photostudio.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.util.ViewUtils;

/**
 * Even spacing between the style indicators.
 */
public class IndicatorItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Converted on each call, so it follows the current screen density.
        int space = ViewUtils.dpToPx(4.0f);
        outRect.left = space;
        outRect.right = space;
    }
}

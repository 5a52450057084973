/*
 * Adds RecyclerView item gaps so that the first and last items are inset from the edges and the
 * run of items sits centered on the screen width.
 */
package com.tellavo.zao.photostudio.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.util.ViewUtils;

public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    private int sideMargin;

    private int spacing;

    public HorizontalSpaceDecoration(int contentWidthInDp, int spacingInDp) {
        // Half of what the screen width leaves over: a screen 1080 wide with 600 of content gives
        // 240 on each side.
        this.sideMargin = (ViewUtils.getScreenWidth() - contentWidthInDp) / 2;
        this.spacing = spacingInDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = sideMargin;
        }
        int count = state.getItemCount();
        if (parent.getChildAdapterPosition(view) == count - 1) {
            outRect.right = sideMargin;
        }
    }
}

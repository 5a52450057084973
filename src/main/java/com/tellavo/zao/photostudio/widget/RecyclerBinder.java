/*
 * Reports page changes of a RecyclerView that snaps through a SnapHelper. The added scroll
 * listener asks the helper for the view it would snap to. It reports that view's adapter position
 * whenever the position differs from the last one reported. The mode chooses whether this check
 * runs on every scroll step or only when scrolling stops.
 */
package com.tellavo.zao.photostudio.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Binds a snapping RecyclerView to a PageChangeListener: the listener hears each new snapped
 * position once.
 */
public class RecyclerBinder {

    public static void a(RecyclerView recyclerView, final SnapHelper snapHelper,
                         final ScrollMode.ScrollModeType mode, final PageChangeListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last position reported, starting at NO_POSITION, so the first snap view found is
            // reported.
            private int snapPosition = RecyclerView.NO_POSITION;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Checked on every scroll step, so a fling can report several pages as each one
                // reaches the snap point.
                if (mode == ScrollMode.ScrollModeType.NOTIFY_ON_SCROLL) {
                    notifyIfChanged(rv);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (mode == ScrollMode.ScrollModeType.NOTIFY_ON_SCROLL_STATE_IDLE
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyIfChanged(rv);
                }
            }

            private void notifyIfChanged(RecyclerView rv) {
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                View snapView = snapHelper.findSnapView(layoutManager);
                // With no snap view the position becomes NO_POSITION, and that is reported too;
                // for example, 3 followed by -1 when no view can be snapped.
                int position = snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
                if (position != snapPosition) {
                    snapPosition = position;
                    listener.onPageSelected(position);
                }
            }
        });
    }
}

/*
 * Turns a RecyclerView into a horizontal picker that moves exactly one page (180 dp) per swipe or
 * tap and keeps the chosen bitmap centered. setData pads the list with a null at each end, so real
 * items sit at adapter positions 1..n; curIndex holds that adapter position. dispatchTouchEvent
 * swallows finger scrolling and calls moveToNeighbor on release, which updates curIndex, notifies
 * PickerListener with data indices (position minus one) and scrolls one page. All touches are
 * ignored while a scroll is still running.
 */
package com.tellavo.zao.ui.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.util.ViewUtils;
import com.mm.util.thread.MainThreadExecutor;

import java.util.List;

public class FeaturePickerView extends RecyclerView {
    private int touchSlop;
    private float lastRawX;
    private float downRawX;
    private boolean isDragging = false;
    private boolean movingRight;
    private PhotoAlbumAdapter adapter;
    private int pageWidth = ViewUtils.dpToPx(180.0F);
    private int curIndex;
    private PickerListener pickerListener;
    private int scrollState;

    /**
     * The list must be mutable, since two padding nulls are inserted into the caller's list.
     * touchSlop is only set here, so it is 0 before the first call.
     */
    public void setData(List<Bitmap> bitmaps) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (bitmaps == null || bitmaps.size() == 0) {
            MDLog.printErrStackTrace("FeaturePickerView", new Exception("data is empty"));
            return;
        }
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        //把图片填充到整个容器
        curIndex = 1;
        bitmaps.add(0, null);
        bitmaps.add(null);
        adapter = new PhotoAlbumAdapter(adapterListener);
        setAdapter(adapter);
        adapter.addBitmaps(bitmaps);
        if (pickerListener != null) {
            pickerListener.onPageChanged(-1, curIndex - 1);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //把中心的元素放到中间
                int dx = pageWidth + pageWidth / 2 - ViewUtils.getScreenWidth() / 2;
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(dx, 0);
                    }
                });
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Kept so dispatchTouchEvent can drop every touch until the current smooth scroll
                // settles.
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public FeaturePickerView(@NonNull Context context) {
        super(context);
    }

    public FeaturePickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeaturePickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        }
        boolean moved = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                downRawX = lastRawX;
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    moved = moveToNeighbor(movingRight);
                }
                break;
            // Every MOVE is consumed, so the list never follows the finger; only the direction
            // past touchSlop is recorded for the release.
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downRawX) > touchSlop) {
                    isDragging = true;
                    movingRight = event.getRawX() - downRawX > 0;
                } else {
                    isDragging = false;
                }
                lastRawX = event.getRawX();
                moved = true;
                break;
        }
        // DOWN events, and UP events that were not drags, reach super, so taps still get to the
        // item views.
        return moved ? true : super.dispatchTouchEvent(event);
    }

    private boolean moveToNeighbor(final boolean right) {
        int preIndex = curIndex;
        if (right) {
            // Moving right goes back one item but never onto the leading null at position 0.
            if (curIndex - 1 < 1) {
                return false;
            } else {
                curIndex--;
            }
        } else {
            // With 3 bitmaps the item count is 5; at curIndex 3, 4 >= 4 blocks a move onto the
            // trailing null.
            if (adapter == null || curIndex + 1 >= adapter.getItemCount() - 1) {
                return false;
            } else {
                curIndex++;
            }
        }
        if (pickerListener != null) {
            pickerListener.onPageChanged(preIndex - 1, curIndex - 1);
        }
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                smoothScrollBy(right ? -pageWidth : pageWidth, 0);
            }
        });
        return true;
    }

    private PhotoAlbumAdapter.OnPhotoClickListener adapterListener = new PhotoAlbumAdapter.OnPhotoClickListener() {

        @Override
        public void onPhotoClick(int pos, Bitmap bitmap) {
            if (pos == curIndex) {
                return;
            }

            if (pos < 0 && pos >= adapter.getItemCount() - 1) {
                return;
            }

            // A tap moves only one page toward the tapped item, however far away it is.
            moveToNeighbor(pos < curIndex);

        }
    };

    public void setPickerListener(PickerListener listener) {
        this.pickerListener = listener;
    }

    /**
     * Returns the adapter position, which is one more than the data index passed to
     * PickerListener.
     */
    public int getCurIndex() {
        return curIndex;
    }

    public interface PickerListener {
        /**
         * @param preIdx 上一个处于居中态的item的index，首次回调为-1
         * @param curIdx 当前处于居中的item的index
         */
        void onPageChanged(int preIdx, int curIdx);
    }
}

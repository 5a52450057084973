/*
 * A tilted strip of image pairs that scrolls sideways on its own, without end, and ignores touch.
 * setData hands the URL list to the adapter and starts the loop. After that, each ScrollHandler
 * message calls scrollStep, which moves the list 5 pixels and posts the next message 150 ms later.
 * The loop ends when stopAutoScroll clears pending messages or the view is detached. The adapter
 * reports a near-endless item count and wraps positions back into the list, so scrolling never
 * reaches an end.
 */
package com.tellavo.zao.video.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;

import base.common.core.util.AppHelper;
import base.common.core.util.VisibilityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用 RecyclerView 实现轮播
 */
public class SmoothScrollLayout extends FrameLayout {
    public RecyclerView recyclerView;
    public LoopAdapter loopAdapter;
    public ScrollHandler scrollHandler;
    public List<String>  items;

    /**
     * Guards the message chain, so a repeated start cannot add a second chain that would double
     * the scroll speed.
     */
    public boolean running = false;

    public SmoothScrollLayout(Context context) {
        this(context,null);
    }

    public SmoothScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SmoothScrollLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Tilts the whole list by 15 degrees around the view's centre.
        recyclerView.setRotation(CIRCLE_ROTATION);
        recyclerView.setLayoutParams(layoutParams);
        addView(recyclerView);
        // The handler holds this layout only weakly, so pending messages do not keep a discarded
        // layout alive.
        scrollHandler = new ScrollHandler(this);

        loopAdapter = new LoopAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(loopAdapter);
    }

    public void scrollStep(){
        // At 5 pixels every 150 ms, the strip moves about 33 pixels per second.
        recyclerView.scrollBy(5, 0);
        // Reposting here keeps the loop running; only stopAutoScroll or a cleared weak reference
        // breaks it.
        scrollHandler.sendEmptyMessageDelayed(0, SCROLL_STEP_DURATION);
    }

    public void startAutoScroll(){
        if(running){
            return;
        }
        // With no items the adapter reports zero rows, so scrolling would do nothing.
        if(items==null || items.size()<=0){
            return;
        }
        running = true;
        scrollHandler.sendEmptyMessageDelayed(0, SCROLL_STEP_DURATION);
    }

    public void stopAutoScroll(){
        if(!running){
            return;
        }
        running = false;
        // Passing null removes every pending message on this handler, which ends the chain.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the loop so the handler does not keep scrolling a view that is off screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 禁掉 touch
        return false;
    }

    private static final float CIRCLE_ROTATION = 15;
    private static final long SCROLL_STEP_DURATION = 150;


    /**
     * 加载 image pair
     */
    private static class LoopAdapter extends RecyclerView.Adapter<ImagePairHolder> {
        public List<String> items = new ArrayList<>();

        public LoopAdapter() {}

        public void replaceItems(List<String> newItems){
            // Copies the entries into the adapter's own list; newItems must not be null, since
            // addAll throws on null.
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public ImagePairHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_feed_item_smothscroll,parent, false);
            return new ImagePairHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ImagePairHolder holder, int position) {
            // Positions run far past the list, so the modulo wraps them. With 3 items: position 0
            // binds 0 and 1, position 1 binds 1 and 2, position 2 binds 2 and 0.
            final int leftIndex = position % items.size();
            int rightIndex = (position + 1) % items.size();
            if(rightIndex >= items.size()){
                rightIndex = 0;
            }
            holder.bind(items.get(leftIndex), items.get(rightIndex));
        }

        @Override
        public int getItemCount() {
            // Integer.MAX_VALUE rows make the list practically endless. Returning zero for an
            // empty list keeps onBindViewHolder from taking a modulo by zero.
            return items.size() > 0 ? Integer.MAX_VALUE : 0;
        }
    }

    /**
     * 加载 image pair
     */
    private static class ImagePairHolder extends RecyclerView.ViewHolder {
        public ImageView leftImage;
        public ImageView rightImage;

        public ImagePairHolder(View itemView) {
            super(itemView);

            leftImage = itemView.findViewById(R.id.left_image);
            rightImage = itemView.findViewById(R.id.right_image);
        }

        public void bind(String leftUrl, String rightUrl){


            Activity activity= VisibilityUtils.getActivity(leftImage);
            // Skips image loading when the view has no activity or its activity is finishing.
            if(activity!=null && !activity.isFinishing()) {

                AppHelper.loadImage(leftUrl, null, leftImage);
                AppHelper.loadImage(rightUrl, null, rightImage);
            }
        }

    }

    private static class ScrollHandler extends Handler{
        public WeakReference<SmoothScrollLayout> layout;
        public ScrollHandler(SmoothScrollLayout layout){
            this.layout = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the layout has been collected, the message is dropped and the loop ends.
            if (layout.get()!=null) {
                layout.get().scrollStep();
            }
        }
    }

    public void setData(List<String> items) {
       this.items = items;
       loopAdapter.replaceItems(items);
       // Starts scrolling only if it is not already running and the list is non-empty.
       startAutoScroll();
    }
}

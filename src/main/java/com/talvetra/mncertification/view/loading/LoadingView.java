/*
 * Shows an animated loading indicator as its image drawable. A renderer chosen by an XML attribute
 * is wrapped in a LoadingDrawable, which starts when the view becomes visible and stops when the
 * view is hidden or detached from its window.
 */
package com.talvetra.mncertification.view.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import internal.kit.certification.Styleable;
import internal.kit.certification.view.loading.LoadingDrawable;
import internal.kit.certification.view.loading.LoadingRenderer;
import internal.kit.certification.view.loading.LoadingRendererFactory;

public class LoadingView
        extends AppCompatImageView {
    public LoadingDrawable loadingDrawable;

    /**
     * This constructor reads no attributes, so no drawable exists until setLoadingRenderer is
     * called, and start and stop do nothing in the meantime.
     */
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.LoadingView);
            // The renderer type is an integer attribute that defaults to 0 when unset. Any
            // exception is printed and swallowed, leaving the view without a drawable.
            setLoadingRenderer(LoadingRendererFactory.createRenderer(context,a.getInt(Styleable.LoadingView_loading_renderer, 0)));
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopAnimation(){
        if(loadingDrawable!=null){
            loadingDrawable.stop();
        }
    }

    public final void startAnimation(){
        if(loadingDrawable!=null){
            loadingDrawable.start();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor, so the animation runs only when both the reported
        // visibility and this view's own visibility are VISIBLE.
        boolean visible = visibility == View.VISIBLE &&
                (getVisibility()==View.VISIBLE);
        if (visible) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * Sets a custom LoadingRenderer.
     */
    public void setLoadingRenderer(LoadingRenderer loadingRenderer) {
        // Each call creates a new drawable and installs it as the image.
        loadingDrawable = new LoadingDrawable(loadingRenderer);
        setImageDrawable(loadingDrawable);
    }
}

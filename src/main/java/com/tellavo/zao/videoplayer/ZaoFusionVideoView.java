/*
 * Switches the player between full-screen and inline layouts. Each switch moves the container
 * between this view and the activity's content view and sizes the texture view, with wide videos
 * (width at least height) handled apart from tall videos or ones of unknown size. It then
 * repositions the controller's volume, brightness, side-list and top-right views and rebuilds
 * videoScaler from the texture view's size. The container, textureView, controller, videoWidth,
 * videoHeight, scaleType and videoScaler are all inherited from ZaoVideoViewV2.
 */
package com.tellavo.zao.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galravan.mdlog.MDLog;

import app.core.base.util.DisplayUtils;
import app.core.base.video.scale.VideoScaler;
import app.core.base.window.ActivityHelper;

public class ZaoFusionVideoView extends ZaoVideoViewV2 {
  public ZaoFusionVideoView(Context context) {
    super(context);
  }

  public ZaoFusionVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void exitFullScreen() {
    // 1.切换到竖屏
    ActivityHelper.showSystemUi(context);
    // 2.移除，并添加回当前视图
    Activity activity = ActivityHelper.scanForActivity(context);
    // Leaving full screen always requests portrait, whatever the video's shape.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    ViewGroup decorView = activity.findViewById(android.R.id.content);
    // The container is removed from both possible parents before it is re-added, because Android
    // throws if a view that still has a parent is added again. Removing a view that is not a child
    // does nothing.
    removeView(container);
    decorView.removeView(container);
    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    addView(container, containerLayoutParams);
    // 3.设置 textureView 大小
    FrameLayout.LayoutParams textureViewLayoutParams;
    // Zero width or height means the size is not known yet, and such videos take the centered,
    // fill-the-space branch below.
    if (videoHeight > 0 && videoWidth > 0 && videoWidth >= videoHeight) {
      float screenWidth = getScreenWidth();
      // The wide video is scaled to the full screen width, keeping its aspect ratio. With a
      // 1920x1080 video on a 1080-wide screen, scale is 1.777…, so the height becomes 607 and the
      // texture view is 1080x607, placed 128dp from the top.
      float scale = videoWidth / screenWidth;
      int screenHeight = (int) (videoHeight / scale);
      textureViewLayoutParams = new FrameLayout.LayoutParams((int) screenWidth, screenHeight);
      textureViewLayoutParams.topMargin = DisplayUtils.dpToPx(128);
      textureViewLayoutParams.gravity = Gravity.TOP;
      if (this.controller != null) {
        RelativeLayout.LayoutParams volumeLayoutParams = (RelativeLayout.LayoutParams) this.controller.volumeView.getLayoutParams();
        volumeLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        volumeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        volumeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The volume view's top is set at the video's vertical midpoint minus half of 112dp. A
        // 112dp-tall view would therefore sit centered over the video rather than the whole
        // screen.
        volumeLayoutParams.setMargins(0, textureViewLayoutParams.topMargin + (int) (screenHeight / 2.0F) - DisplayUtils.dpToPxSize(112) / 2, 0, 0);
        this.controller.volumeView.setLayoutParams(volumeLayoutParams);

        RelativeLayout.LayoutParams brightnessLayoutParams = (RelativeLayout.LayoutParams) this.controller.brightnessView.getLayoutParams();
        brightnessLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        brightnessLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        brightnessLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // This uses the same midpoint rule as the volume view, but with half of 96dp.
        brightnessLayoutParams.setMargins(0, textureViewLayoutParams.topMargin + (int) (screenHeight / 2.0F) - DisplayUtils.dpToPxSize(96) / 2, 0, 0);
        this.controller.brightnessView.setLayoutParams(brightnessLayoutParams);

        RelativeLayout.LayoutParams fullSideListContainerLayoutParams = (RelativeLayout.LayoutParams) this.controller.fullSideListContainer.getLayoutParams();
        fullSideListContainerLayoutParams.setMargins(0, DisplayUtils.dpToPx(140), DisplayUtils.dpToPx(4), 0);
        this.controller.fullSideListContainer.setLayoutParams(fullSideListContainerLayoutParams);
      }
    } else {
      int deviceWidth = getScreenWidth();
      int height = getScreenHeight();
      int newMediaWidth = videoWidth;
      int newMediaHeight = videoHeight;
      // For tall or unknown-size videos, the texture view fills the container except for 68dp at
      // the top and 98dp at the bottom.
      textureViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      textureViewLayoutParams.gravity = Gravity.CENTER;
      textureViewLayoutParams.setMargins(0, DisplayUtils.dpToPx(68), 0, DisplayUtils.dpToPx(98));
      scaleType = 4;
      if (this.controller != null) {
        RelativeLayout.LayoutParams volumeLayoutParams = (RelativeLayout.LayoutParams) this.controller.volumeView.getLayoutParams();
        volumeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        volumeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        volumeLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        volumeLayoutParams.setMargins(0, 0, 0, 0);
        this.controller.volumeView.setLayoutParams(volumeLayoutParams);
        // Here brightnessView gets the very same params instance as volumeView, so any later edit
        // to one view's params also affects the other.
        this.controller.brightnessView.setLayoutParams(volumeLayoutParams);
        RelativeLayout.LayoutParams fullSideListContainerLayoutParams = (RelativeLayout.LayoutParams) this.controller.fullSideListContainer.getLayoutParams();
        fullSideListContainerLayoutParams.setMargins(0, DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(20), 0);
        this.controller.fullSideListContainer.setLayoutParams(fullSideListContainerLayoutParams);
      }
    }
    if (this.controller != null) {
      // The inline layout shows the side list and hides the full-screen bar. enterFullScreen does
      // the reverse.
      this.controller.fullSideListContainer.setVisibility(View.VISIBLE);
      this.controller.fullScreenBar.setVisibility(View.GONE);

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.controller.topRightView.getLayoutParams();
      layoutParams.setMargins(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(16), 0);
      this.controller.topRightView.setLayoutParams(layoutParams);
    }
    MDLog.i("ZaoVideoViewV2", "[%d]exitFullScreen textureView.setLayoutParams %d %d", hashCode(), textureViewLayoutParams.width,
        textureViewLayoutParams.height);
    textureView.setLayoutParams(textureViewLayoutParams);
    // The scaler pairs the texture view's current size with the video's pixel size.
    videoScaler = new VideoScaler(new Size(textureView.getWidth(), textureView.getHeight()), new Size(videoWidth, videoHeight));
  }

  @Override
  public void enterFullScreen() {
    // 1.切换到横屏
    ActivityHelper.hideSystemUi(context);
    // 2.移除，并添加到内容视图上
    Activity activity = ActivityHelper.scanForActivity(context);
    // The container is attached directly to the activity's content view, so it covers the whole
    // window instead of this view's bounds.
    ViewGroup decorView = activity.findViewById(android.R.id.content);
    removeView(container);
    decorView.removeView(container);
    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    decorView.addView(container, containerLayoutParams);
    // 3.设置 textureView 大小
    FrameLayout.LayoutParams textureViewLayoutParams;
    if (videoHeight > 0 && videoWidth > 0 && videoWidth >= videoHeight) {
      // Only wide videos request landscape. Tall or unknown-size videos keep the current
      // orientation.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      // Math.max picks the longer screen side, which is the landscape width whichever orientation
      // the reported screen values still reflect. The height wraps its content.
      textureViewLayoutParams = new FrameLayout.LayoutParams(Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), ViewGroup.LayoutParams.WRAP_CONTENT);
      textureViewLayoutParams.gravity = Gravity.CENTER;
      scaleType = 4;
    } else {
      textureViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      // Tall or unknown-size videos fill the content view and are anchored to its bottom.
      textureViewLayoutParams.gravity = Gravity.BOTTOM;
      scaleType = 4;
    }
    if (this.controller != null) {
      RelativeLayout.LayoutParams volumeLayoutParams = (RelativeLayout.LayoutParams) this.controller.volumeView.getLayoutParams();
      // This undoes the top-aligned placement that exitFullScreen gives wide videos, putting
      // volume back in the center of the controller.
      volumeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      volumeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
      volumeLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
      volumeLayoutParams.setMargins(0, 0, 0, 0);
      this.controller.volumeView.setLayoutParams(volumeLayoutParams);
      // Brightness gets a copy of the volume params, so the two views do not share one instance in
      // full screen.
      this.controller.brightnessView.setLayoutParams(new RelativeLayout.LayoutParams(volumeLayoutParams));
      this.controller.fullSideListContainer.setVisibility(View.GONE);
      this.controller.fullScreenBar.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.controller.topRightView.getLayoutParams();
      // The top-right view gets a 24dp top margin in full screen, compared with 12dp inline.
      layoutParams.setMargins(0, DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(16), 0);
      this.controller.topRightView.setLayoutParams(layoutParams);
    }
    MDLog.i("ZaoVideoViewV2", "[%d]enterFullScreen textureView.setLayoutParams %d %d", hashCode(), textureViewLayoutParams.width,
        textureViewLayoutParams.height);
    textureView.setLayoutParams(textureViewLayoutParams);
    videoScaler = new VideoScaler(new Size(textureView.getWidth(), textureView.getHeight()), new Size(videoWidth, videoHeight));
  }

}

/*
 * Lays out the player for fullscreen and normal modes. It moves the container view between the
 * activity's content frame and this view, sizes the texture view by the video's orientation, and
 * repositions the controller's play, loading, enlarge, shrink and time views to match. Both
 * overrides follow the same order: toggle the status bar, detach and reattach the container, pick
 * texture layout params, adjust the controller views if a controller is set, then apply the params
 * and rebuild scaleCalculator. A video whose size is zero or negative is laid out as portrait, and
 * a square one as landscape.
 */
package com.tellavo.zao.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.video.media.ScaleTypeMatrix;

public class MakeResultVideoView extends ZaoVideoViewV2 {
    public MakeResultVideoView(Context context) {
        super(context);
    }

    public MakeResultVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the container into the activity's android.R.id.content frame with MATCH_PARENT, so the
     * video covers the whole window instead of this view's bounds.
     */
    @Override
    protected void applyFullScreenLayout() {
        FullScreenUtils.hideStatusBar(context);


        Activity activity = FullScreenUtils.getActivity(context);
        ViewGroup parent = activity.findViewById(android.R.id.content);
        // The container is removed from both this view and the content frame before it is added,
        // so it has no parent whichever mode it was in. addView throws IllegalStateException if
        // the child still has a parent.
        removeView(container);
        parent.removeView(container);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        parent.addView(container, params);

        // The portrait branch is taken when either target dimension is zero or negative, or when
        // width < height. A 1080x1920 video, or one whose size is not yet known, fills the frame
        // anchored to the bottom. A 1920x1080 or square video takes the landscape branch.
        FrameLayout.LayoutParams textureParams;
        //判断是横竖屏
        if (targetVideoHeight <=0 || targetVideoWidth <= 0 || targetVideoWidth < targetVideoHeight) {
            textureParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            textureParams.gravity = Gravity.BOTTOM;

            scaleType = 4;
            if (controller != null) {
                // The play icon is re-centred, and this same params object is then given to
                // loadingView. From here on both views share one LayoutParams instance, so edits
                // to one move the other.
                RelativeLayout.LayoutParams playIconParams = (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
                playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                playIconParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                playIconParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                playIconParams.setMargins(0, 0, 0, 0);
                controller.playButton.setLayoutParams(playIconParams);
                controller.loadingView.setLayoutParams(playIconParams);

                // In fullscreen only the shrink button is offered; applyNormalLayout swaps these
                // back.
                controller.enlargeButton.setVisibility(GONE);
                controller.shrinkButton.setVisibility(VISIBLE);

                RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) controller.timeText.getLayoutParams();
                textLp.setMargins(0, ViewUtils.dpToPx(24f), ViewUtils.dpToPx(16f), 0);
                controller.timeText.setLayoutParams(textLp);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // The width uses the larger screen dimension, so it equals the landscape width whether
            // or not the rotation requested above has taken effect. On a 1080x2340 screen it is
            // 2340 either way. The height wraps the content and the view is centred.
            textureParams = new FrameLayout.LayoutParams(Math.max(ViewUtils.getScreenHeight(), ViewUtils.getScreenWidth()), FrameLayout.LayoutParams.WRAP_CONTENT);
            textureParams.gravity = Gravity.CENTER;

            scaleType = 4;
            if (controller != null) {
                RelativeLayout.LayoutParams playIconParams = (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
                playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                playIconParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                playIconParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                playIconParams.setMargins(0, 0, 0, 0);
                controller.playButton.setLayoutParams(playIconParams);
                controller.loadingView.setLayoutParams(playIconParams);

                controller.enlargeButton.setVisibility(GONE);
                controller.shrinkButton.setVisibility(VISIBLE);

                RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) controller.timeText.getLayoutParams();
                textLp.setMargins(0, ViewUtils.dpToPx(24f), ViewUtils.dpToPx(16f), 0);
                controller.timeText.setLayoutParams(textLp);
            }
        }

        MDLog.i("ZaoVideoViewV2", "[%d]enterFullScreen textureView.setLayoutParams %d %d",
                hashCode(), textureParams.width, textureParams.height);
        textureView.setLayoutParams(textureParams);
        // The calculator reads textureView.getWidth()/getHeight(), which report the size from the
        // last completed layout pass, because setLayoutParams only schedules a new layout.
        scaleCalculator = new ScaleTypeMatrix(
                new Size(textureView.getWidth(), textureView.getHeight()),
                new Size(targetVideoWidth, targetVideoHeight));
    }

    /**
     * Puts the container back inside this view and requests portrait. A landscape video is shown
     * as a full-width strip 128dp below the top, and a portrait one is centred at full height.
     */
    @Override
    protected void applyNormalLayout() {
        FullScreenUtils.showStatusBar(context);


        Activity activity = FullScreenUtils.getActivity(context);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup parent = activity.findViewById(android.R.id.content);
        removeView(container);
        parent.removeView(container);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Unlike fullscreen, the container is reattached under this view, not the content frame.
        addView(container, params);

        FrameLayout.LayoutParams textureParams;
        if (targetVideoHeight > 0 && targetVideoWidth > 0 && targetVideoWidth >= targetVideoHeight) {
            float screenWidth = getScreenWidth();
            // Scales the video to the screen width while keeping its aspect ratio. For a 1920x1080
            // video on a 1080px-wide screen, ratio = 1920/1080 ≈ 1.78 and videoHeight = (int)(1080
            // / 1.78) = 607 after truncation. scaleType is left unchanged in this branch.
            float ratio = ((float) targetVideoWidth) / screenWidth;
            int videoHeight = (int) (targetVideoHeight / ratio);

            textureParams = new FrameLayout.LayoutParams((int) screenWidth, videoHeight);
            textureParams.topMargin = ViewUtils.dpToPx(128f);
            textureParams.gravity = Gravity.TOP;

            if (controller != null) {
                RelativeLayout.LayoutParams playIconParams = (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
                playIconParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                playIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                playIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // The top margin places the icon's centre on the video's vertical centre: the
                // 128dp strip offset plus half of videoHeight, minus half of the 112dp icon size.
                // With videoHeight 607 the centre lands 303px below the strip's top.
                playIconParams.setMargins(0, textureParams.topMargin + ((int) (videoHeight / 2.0f)) - (ViewUtils.dpToPxByDpi(112f) / 2), 0, 0);
                controller.playButton.setLayoutParams(playIconParams);


                // The loading view gets a copy of its params, so it stops sharing the play
                // button's instance set in the other branches. It can then take its own offset,
                // based on a 96dp size, without moving the play button.
                RelativeLayout.LayoutParams loadingIconParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) controller.loadingView.getLayoutParams());
                loadingIconParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                loadingIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                loadingIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                loadingIconParams.setMargins(0, textureParams.topMargin + ((int) (videoHeight / 2.0f)) - (ViewUtils.dpToPxByDpi(96f) / 2), 0, 0);
                controller.loadingView.setLayoutParams(loadingIconParams);

                RelativeLayout.LayoutParams enlargeLp = (RelativeLayout.LayoutParams) controller.enlargeButton.getLayoutParams();
                // A 140dp top margin puts the button 12dp below the strip's 128dp top edge, with
                // 4dp from the right.
                enlargeLp.setMargins(0, ViewUtils.dpToPx(128f + 12f), ViewUtils.dpToPx(4f), 0);
                controller.enlargeButton.setLayoutParams(enlargeLp);
            }
        } else {
            // Portrait branch: the texture spans the full height and is centred, and the play and
            // loading views again share one centred params object.
            textureParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            textureParams.gravity = Gravity.CENTER;

            scaleType = 4;
            if (controller != null) {
                RelativeLayout.LayoutParams playIconParams = (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
                playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                playIconParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                playIconParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                playIconParams.setMargins(0, 0, 0, 0);
                controller.playButton.setLayoutParams(playIconParams);
                controller.loadingView.setLayoutParams(playIconParams);


                RelativeLayout.LayoutParams enlargeLp = (RelativeLayout.LayoutParams) controller.enlargeButton.getLayoutParams();
                enlargeLp.setMargins(0, ViewUtils.dpToPx(72f), ViewUtils.dpToPx(20f), 0);
                controller.enlargeButton.setLayoutParams(enlargeLp);
            }
        }

        // This applies to both branches: normal mode offers only the enlarge button, and the time
        // text moves up to 12dp from the 24dp used in fullscreen.
        if (controller != null) {
            controller.enlargeButton.setVisibility(VISIBLE);
            controller.shrinkButton.setVisibility(GONE);

            RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) controller.timeText.getLayoutParams();
            textLp.setMargins(0, ViewUtils.dpToPx(12f), ViewUtils.dpToPx(16f), 0);
            controller.timeText.setLayoutParams(textLp);
        }
        MDLog.i("ZaoVideoViewV2", "[%d]exitFullScreen textureView.setLayoutParams %d %d",
                hashCode(), textureParams.width, textureParams.height);
        textureView.setLayoutParams(textureParams);
        scaleCalculator = new ScaleTypeMatrix(
                new Size(textureView.getWidth(), textureView.getHeight()),
                new Size(targetVideoWidth, targetVideoHeight));
    }

}

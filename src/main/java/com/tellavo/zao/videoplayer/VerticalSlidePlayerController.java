/*
 * An overlay controller that inflates its own layout and binds its time text, seek bar, gradient
 * and icon views into a VideoController once a player is attached through setVideoView. Seek
 * handling depends on the inherited fullScreenSeekEnabled flag. When it is on, the seek bar is not
 * seekable and only shows drag state fed by the onSeek overrides. When it is off, the bar is the
 * input and reports to this controller. The duration field, filled by seekTo, converts fractional
 * seek progress into a position.
 */
package com.tellavo.zao.videoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.video.widget.ZaoVideoSeek;
import com.tellavo.zao.videoplayer.controller.PlayerController;
import com.tellavo.zao.videoplayer.controller.SimplePlayerController;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 播放器素材导航控制面板（用于素材列表竖滑播放界面）
 */

public class VerticalSlidePlayerController extends SimplePlayerController {
    protected TextView timeText;
    protected ZaoVideoSeek videoSeek;
    protected View bottomGradient;
    protected ImageView playButton;
    protected ImageView loadingView;
    protected ImageView enlargeButton;   // 横竖屏视频竖屏封面切换横屏按钮
    protected ImageView shrinkButton;    // 全屏播放横竖屏收缩按钮
    /**
     * Recreated on each setVideoView call with a non-null player; until then it is null, and
     * getControllerHelper returns null.
     */
    protected VideoController controllerHelper;
    /**
     * Kept so that a listener set before setVideoView still reaches the helper created later.
     */
    protected ControlListener controllerEventListener;

    /**
     * Set only by seekTo and read by onSeekProgress, where a value of zero or less turns progress
     * updates into no-ops.
     */
    long duration = 0;
    private boolean bottomGradientEnabled = true; // 是否显示底部阴影
    private boolean videoSeekVisible = true; // 是否显示进度条
    private Context context;

    public VerticalSlidePlayerController(Context context) {
        super(context);
        this.context = context;
        // With null attrs the styled attributes carry no values, so the gradient defaults to
        // enabled.
        initViews(null);
    }

    public VerticalSlidePlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(attrs);
    }

    /**
     * Must run before any setter in this class, because each setter dereferences the views found
     * here. attachToRoot is true, so the layout is added directly under this controller.
     */
    protected void initViews(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_vertical_slide_player_controller,
                this, true);
        timeText = (TextView) findViewById(R.id.tv_video_time);
        videoSeek = (ZaoVideoSeek) findViewById(R.id.video_seek);
        bottomGradient = findViewById(R.id.v_video_bottom_gradient);
        playButton = (ImageView) findViewById(R.id.iv_control_play);
        loadingView = findViewById(R.id.iv_player_loading);
        enlargeButton = findViewById(R.id.iv_enlarge);
        shrinkButton = findViewById(R.id.iv_shrink);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalSlidePlayerController);

        // Index 0 is the first attribute of the VerticalSlidePlayerController styleable; when it
        // is absent, the value falls back to true.
        this.bottomGradientEnabled = typedArray.getBoolean(0, true);
        this.setBottomGradientEnabled(bottomGradientEnabled);
        typedArray.recycle();
        // Re-applies the inherited flag's current value, so the newly found seek bar gets the
        // matching seekable state and listener.
        setFullScreenSeekEnabled(fullScreenSeekEnabled);

    }

    /**
     * Only hides the gradient. Passing true just records the flag, and the gradient reappears on
     * the next show or onShow.
     */
    public void setBottomGradientEnabled(boolean bottomGradientEnabled) {
        this.bottomGradientEnabled = bottomGradientEnabled;
        if (!bottomGradientEnabled) {
            bottomGradient.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomGradient, View.GONE);
        }
    }

    /**
     * Only hides the bar; passing true does not make a hidden bar visible again.
     */
    public void setVideoSeekVisible(boolean videoSeekVisible) {
        this.videoSeekVisible = videoSeekVisible;
        if (!videoSeekVisible) {
            videoSeek.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(videoSeek, View.GONE);
        }
    }

    /**
     * Only hides the button; passing true leaves its current visibility as it is.
     */
    public void setEnlargeEnabled(boolean enlargeButtonEnabled) {
        if (!enlargeButtonEnabled) {
            enlargeButton.setVisibility(View.GONE);
        }
    }

    public void setShrinkEnabled(boolean shrinkButtonEnabled) {
        if (!shrinkButtonEnabled) {
            shrinkButton.setVisibility(View.GONE);
        }
    }

    /**
     * When enabled, the bar is made non-seekable and loses its listener, so it no longer reports
     * to this controller. When disabled, this controller becomes its listener; seekable is turned
     * back on later, in onSeekStart2.
     */
    @Override
    public void setFullScreenSeekEnabled(boolean enabled) {
        super.setFullScreenSeekEnabled(enabled);
        if (enabled) {
            videoSeek.setSeekable(false);
            videoSeek.setSeekListener(null);
        } else {
            videoSeek.setSeekListener(this);
        }
    }

    /**
     * Outside fullscreen-seek mode, the bar becomes seekable when this callback starts a seek.
     */
    @Override
    public void onSeekStart2() {
        super.onSeekStart2();
        if (!fullScreenSeekEnabled) {
            videoSeek.setSeekable(true);
        }
    }

    /**
     * The duration label and dragging mode are switched on only when a player is attached and
     * playing and fullscreen seek is on. The bar is updated before super handles the seek.
     */
    @Override
    public void onSeekStart() {
        if (videoView != null && videoView.isPlaying() && fullScreenSeekEnabled) {
            videoSeek.setDurationVisible(true);
            videoSeek.setDraggingMode(true);
        }
        super.onSeekStart();
    }

    /**
     * Converts the fraction to a position: with duration 20000 and progress 0.25, realProgress is
     * 5000. When duration is zero or less, the method returns before calling super, so the
     * progress is dropped entirely.
     */
    @Override
    public void onSeekProgress(float progress) {
        if (duration <= 0) {
            return;
        }

        long realProgress = (long) (duration * progress);
        if (fullScreenSeekEnabled) {
            videoSeek.setCurPlayedDuration(realProgress);
        }
        super.onSeekProgress(progress);
    }

    /**
     * At the end of a drag, the duration label is hidden only if there is no player or it is
     * buffering; otherwise it stays visible. In fullscreen-seek mode, dragging mode always ends
     * here.
     */
    @Override
    public void onSeekEnd(float progress) {
        if (fullScreenSeekEnabled) {
            if (videoView == null || videoView.isBuffering()) {
                videoSeek.setDurationVisible(false);
            }
            videoSeek.setDraggingMode(false);
        }
        super.onSeekEnd(progress);
    }

    /**
     * A null player keeps the previous helper. Each non-null player gets a fresh helper bound to
     * this controller's views and the stored listener.
     */
    @Override
    public void setVideoView(PlayerController videoView) {
        super.setVideoView(videoView);
        if (videoView != null) {
            controllerHelper = new VideoController(videoView,
                    videoSeek, timeText, playButton,
                    loadingView, enlargeButton, shrinkButton);
            controllerHelper.setControlListener(controllerEventListener);
        }
    }

    @Override
    public VideoController getControllerHelper() {
        return controllerHelper;
    }

    /**
     * Takes effect at once if a helper exists; otherwise it is applied when setVideoView creates
     * one.
     */
    public void setControllerEventListener(ControlListener listener) {
        this.controllerEventListener = listener;
        if (controllerHelper != null) {
            controllerHelper.setControlListener(listener);
        }
    }

    /**
     * Both show and onShow restore the gradient before super runs, but only while it is enabled.
     */
    @Override
    public void onShow() {
        if (bottomGradientEnabled) {
            bottomGradient.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomGradient, View.VISIBLE);
        }
        super.onShow();
    }

    @Override
    public void show() {
        if (bottomGradientEnabled) {
            bottomGradient.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomGradient, View.VISIBLE);
        }
        super.show();
    }

    /**
     * Stores the argument in duration, the value that onSeekProgress multiplies by the progress
     * fraction.
     */
    @Override
    public void seekTo(long duration) {
        this.duration = duration;
        super.seekTo(duration);
    }

}

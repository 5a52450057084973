/*
 * Base view for video controls that binds to a PlayerController and turns its events and the
 * user's gestures into calls on the abstract control-panel methods. setVideoView installs a
 * listener on the player that shows or hides loading and error views, starts or ends seeks and
 * pushes the current position to setProgress. The view registers itself as its own touch and click
 * listener: horizontal drags become seek start, progress and end calls carrying a fraction of the
 * view width, while a tap pauses or resumes. touchDownX and seeking carry state across the events
 * of one gesture.
 */
package com.tellavo.zao.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.video.widget.SeekListener;
import com.tellavo.zao.videoplayer.ZaoVideoViewV2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 封装视频控制器交互的基本用法
 *
 */
public abstract class AbstractPlayerController extends FrameLayout implements
        View.OnClickListener, View.OnTouchListener, SeekListener,
        ControlPanel, PlayerControllerListener {

    /**
     * Null until setVideoView is called, and onClick does nothing while it is null.
     */
    protected PlayerController videoView;

    /**
     * Set by onClick: true after the buffering branch calls onStart, false after onPause3.
     */
    protected boolean userPaused;

    /**
     * X of the last ACTION_DOWN, from which drag distance is measured.
     */
    protected float touchDownX;
    /**
     * Becomes true once the current gesture has moved 80 px horizontally; cleared on every
     * ACTION_DOWN.
     */
    protected boolean seeking;

    protected boolean fullScreenSeekEnabled = true;

    public AbstractPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering here lets every subclass get touch and click routing without any further
        // setup.
        initListeners();
    }

    /**
     * 注册触摸和点击监听
     */
    private void initListeners() {
        setOnTouchListener(this);
        setOnClickListener(this);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setVideoView(final PlayerController videoView)
    {
        // Stored before the null check, so passing null clears the reference without touching the
        // listener on the previous player.
        this.videoView = videoView;
        if (videoView == null) {
            return;
        }

        // The player's events (named as ZaoVideoViewV2 sends them) drive the controls.
        ZaoVideoViewV2.VideoViewListener videoViewListener =  new ZaoVideoViewV2.VideoViewListener() {
            @Override
            public void onBuffering() {
                MDLog.i("VideoControler", "onBufferStart");
                AbstractPlayerController.this.showLoading();
            }

            @Override
            public void onPlaying() {
                MDLog.i("VideoControler", "onReady");
                AbstractPlayerController.this.seekTo(videoView.getDuration());
                AbstractPlayerController.this.hideLoading();
                AbstractPlayerController.this.onShow();
            }

            @Override
            public void onStop() {
                MDLog.i("VideoControler", "onResume");
                AbstractPlayerController.this.hideError();
            }

            @Override
            public void onRelease() {
                MDLog.i("VideoControler", "onPause");
                AbstractPlayerController.this.showError();
            }

            @Override
            public void onReset() {
                MDLog.i("VideoControler", "onStop");
                AbstractPlayerController.this.onSeekEnd();
            }

            @Override
            public void onResume() {
                MDLog.i("VideoControler", "onEnterFullScreen");
                AbstractPlayerController.this.show();
            }

            @Override
            public void onPause() {
                MDLog.i("VideoControler", "onExitFullScreen");
                AbstractPlayerController.this.onSeekStart2();
            }

            @Override
            public void onCompleted() {
                MDLog.i("VideoControler", "onPlayEnd");
            }

            @Override
            public void publishProgress(float progress) {
                // Runs the base listener's handling first, then reads the position from the player
                // instead of using the progress argument.
                super.publishProgress(progress);
                long currentPosition = videoView.getCurrentPlayPosition();
                AbstractPlayerController.this.setProgress(currentPosition);
            }
        };

        // Replaces whatever event listener the player had before.
        videoView.setEventListener(videoViewListener);
    }



    public void setFullScreenSeekEnabled(boolean fullScreenSeekEnabled) {
        this.fullScreenSeekEnabled = fullScreenSeekEnabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float touchX = event.getX();


        // Checked before the switch, so the whole gesture, ACTION_DOWN included, is ignored and
        // passed on.
        if (!fullScreenSeekEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touchX;
                seeking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either direction counts; for example, down at x=100 and a move to x=185 gives 85
                // ≥ 80, so seeking starts.
                float offset = Math.abs(touchX - touchDownX);
                if (!seeking && offset >= 80) {
                    seeking = true;
                    onSeekStart();
                }
                if (seeking) {
                    // Fraction of the view width, e.g. x=540 on a 1080-wide view gives 0.5; values
                    // at or past the right edge are clamped to 0.99.
                    float percent = touchX / getWidth();
                    if (percent >= 1.0f) {
                        percent = 0.99f;
                    }
                    onSeekProgress(percent);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL ends a seek the same way UP does; returning true only here consumes the
                // event that ends a seek, so no click follows a drag.
                if (seeking) {
                    float percent = touchX / getWidth();
                    if (percent >= 1.0f) {
                        percent = 0.99f;
                    }
                    onSeekEnd(percent);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Acts only while the player reports that it is playing: when it is buffering it calls
        // onStart, otherwise onPause3.
        if (videoView != null && videoView.isPlaying()) {
            if (videoView.isBuffering()) {
                videoView.onStart();
                userPaused = true;
            } else {
                videoView.onPause3();
                userPaused = false;
            }
        }
    }

    public void release2() {

    }
}

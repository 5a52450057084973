/*
 * Turns taps on the controller into pause or resume of the attached video view, and horizontal
 * drags into seek callbacks. The seek callbacks and onGestureReset do nothing here and are meant
 * for subclasses to override. setVideoView must be called before the first tap, because onClick
 * reads videoView without a null check.
 */
package com.tellavo.zao.videoplayer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AbstractPlayerController extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
  public float touchDownX;
  public boolean seeking;
  public boolean pausedByUser;
  public ZaoVideoViewV2 videoView;

  public AbstractPlayerController(Context context) {
    super(context);
    setOnTouchListener(this);
    setOnClickListener(this);
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    if (videoView.isInPlaybackState()) {
      if (videoView.isPlaying()) {
        videoView.pause();
        pausedByUser = true;
      } else {
        videoView.resume();
        pausedByUser = false;
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    float touchX = event.getX();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = touchX;
        seeking = false;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (seeking) {
          onSeekEnd();
          // Consuming the up event after a seek stops the drag from also being handled as a click,
          // so the play state is not toggled.
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float moveX = Math.abs(touchX - touchDownX);
        // A seek starts once the finger has moved at least 80 pixels sideways. onSeekStart then
        // fires only once per gesture, because seeking stays true until the next ACTION_DOWN.
        if (!seeking && moveX >= 80.f) {
          seeking = true;
          onSeekStart();
        }
        if (seeking) {
          // The finger's x position becomes a percentage of the width: x=540 on a 1080-wide view
          // gives 50. At or past the right edge the value reaches 100 and is clamped to 99.
          int targetPercent = (int) (touchX / getWidth() * 100);
          if (targetPercent >= 100) {
            targetPercent = 99;
          }
          onSeekProgress(targetPercent);
        }
        break;
    }
    return false;
  }

  public void setVideoView(ZaoVideoViewV2 videoViewV2) {
    this.videoView = videoViewV2;
  }

  public void onSeekStart() {
    // NOOP
  }

  public void onSeekProgress(int progress) {
    // NOOP
  }

  public void onSeekEnd() {
    // NOOP
  }

  public void onGestureReset() {
    // NOOP
  }
}

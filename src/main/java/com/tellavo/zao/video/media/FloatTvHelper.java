/*
 * Moves a TextView around inside its parent on a bouncing path. A background thread wakes every 30
 * ms, shifts the offsets by a fixed step and reverses direction at each edge. It then posts the
 * new position to a handler, which applies it on that handler's Looper thread. The handler is
 * created in startFloatAnim, so that call must run on a thread with a Looper and after the view is
 * laid out. stopFloatAnim clears the flag and the handler, which ends the thread. Offsets and
 * directions are kept, so a restart continues from the last position.
 */
package com.tellavo.zao.video.media;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravan.mdlog.MDLog;

import java.lang.ref.WeakReference;

public class FloatTvHelper {
    private TextPositionHandler handler;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean movingRight = true;
    private boolean movingDown = true;
    private int textWidth;
    private int textHeight;
    private boolean overflowX = true;
    private int step = 2;
    /**
     * This is volatile because the worker thread reads it while other threads clear it.
     */
    private volatile boolean animating;

    public void startFloatAnim(final ViewGroup parent, final TextView view) {
        MDLog.d("VideoViewFloatTvHelper", "startFloatAnim is called");
        // A second call while running is ignored, including its parent and view.
        if (animating) {
            MDLog.d("VideoViewFloatTvHelper", "animThread is running");
            return;
        }
        handler = new TextPositionHandler(view);
        textWidth = view.getWidth();
        textHeight = view.getHeight();
        // A zero size means the view has not been laid out yet, so the animation does not start.
        if (textWidth == 0 || textHeight == 0) {
            MDLog.e("VideoViewFloatTvHelper", "请确认TextView是否在已经绘制完成");
            return;
        }
        animating = true;
        final TextPositionHandler posHandler = handler;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Comparing against the captured handler lets a newer start, which installs a new
                // handler, end this older loop.
                while (animating && handler == posHandler) {
                    try {
                        Thread.sleep(30);
                        if (animating && handler == posHandler) {
                            // Horizontal motion runs only when the parent is wider than the text.
                            // The vertical axis has no such check.
                            overflowX = (parent.getWidth() > textWidth);
                            if (overflowX) {
                                if (movingRight) {
                                    offsetX += step;
                                    // Example: a 300 px parent and 100 px text give a range of 0
                                    // to 200. At 199, one step gives 201, which is clamped to 200,
                                    // and the direction flips to left.
                                    offsetX = Math.min(parent.getWidth() - textWidth, offsetX);
                                    if (offsetX >= parent.getWidth() - textWidth) {
                                        movingRight = false;
                                    }
                                } else {
                                    offsetX -= step;
                                    offsetX = Math.max(0, offsetX);
                                    if (offsetX <= 0) {
                                        movingRight = true;
                                    }
                                }
                            }
                            if (movingDown) {
                                offsetY += step;
                                offsetY = Math.min(parent.getHeight() - textHeight, offsetY);
                                if (offsetY == parent.getHeight() - textHeight) {
                                    movingDown = false;
                                }
                            } else {
                                offsetY -= step;
                                offsetY = Math.max(0, offsetY);
                                if (offsetY == 0) {
                                    movingDown = true;
                                }
                            }

                            Message message = posHandler.obtainMessage(1);
                            // A fresh array is built for each message, so the handler never reads
                            // values the worker is still changing.
                            message.obj = new int[]{offsetX, offsetY};
                            posHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        MDLog.printErrStackTrace("VideoViewFloatTvHelper", e);
                    }
                }
                MDLog.d("VideoViewFloatTvHelper", "animThread over");
            }
        });
        thread.start();
    }

    /**
     * 结束漂浮
     */
    public void stopFloatAnim() {
        MDLog.d("VideoViewFloatTvHelper", "stopFloatAnim is called");

        animating = false;
        if (handler != null) {
            // This drops positions that are already queued.
            handler.removeMessages(1);
            handler = null;
        }
    }

    private static class TextPositionHandler extends Handler {
        private WeakReference<TextView> viewRef;

        TextPositionHandler(TextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then a what-1 message moves the view. If the view has
            // been garbage-collected, the message is ignored.
            super.dispatchMessage(msg);
            TextView view = viewRef.get();
            if (view == null) return;

            if (msg.what == 1) {
                int[] positions = (int[]) msg.obj;
                view.setX(positions[0]);
                view.setY(positions[1]);
                view.invalidate();
            }
        }
    }
}

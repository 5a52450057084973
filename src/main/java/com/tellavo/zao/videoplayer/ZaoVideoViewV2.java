/*
 * A FrameLayout video view that owns one VideoPlayer at a time and shows its frames on a
 * TextureView, with a cover image and a VerticalSlidePlayerController stacked in a separate
 * container. onError(url) resets any old player, rebuilds the TextureView and creates a new
 * player, which receives the first SurfaceTexture; later texture views reuse that texture until
 * releasePlayer(true) releases it. Player state codes are turned into PlaybackListener events,
 * progress ticks and PlayerCallback calls. onComplete and onRelease switch between a landscape
 * full-screen layout, where the container moves into the activity's content view, and a portrait
 * layout sized from the target video size. The scale mode each layout picks drives both the
 * cover's ImageView scaling and the texture transform in scaleVideo.
 */
package com.tellavo.zao.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.util.StatisticsReporter;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.video.media.ScaleTypeMatrix;
import com.tellavo.zao.videoplayer.controller.PlayerController;
import com.mm.util.thread.Scheduler;
import com.mm.player.PlayerManager;
import com.mm.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZaoVideoViewV2 extends FrameLayout implements ControlListener, PlayerController {

    private static final String TAG = "ZaoVideoViewV2";

    protected Context context;

    // TextureView to displaying video frames
    protected TextureView textureView;
    // the container of coverView and controller
    protected FrameLayout container;
    // the main control panel
    protected VerticalSlidePlayerController controller;

    private ImageView coverView;
    // video player
    private VideoPlayer player;
    // image scaling worker
    protected ScaleTypeMatrix scaleCalculator;

    /**
     * Set by onComplete and cleared by onRelease; it chooses the layout that resetTextureView and
     * showCover apply, and it is what isPrepared returns.
     */
    private boolean fullScreen = false;
    /**
     * Scale mode shared by cover and texture: setScaleType maps 25, 4 and 2 to CENTER_CROP,
     * FIT_CENTER and FIT_XY on the cover, and -1 makes scaleVideo skip the transform. The layout
     * methods overwrite it in some branches.
     */
    protected int scaleType = 4;
    private boolean loopPlay = true;
    /**
     * Last size reported by the surface callbacks; -1 while no surface is attached, and set back
     * to -1 by releasePlayer.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    /**
     * Video size from setVideoSize; stays -1 until positive values arrive, which sends both layout
     * methods to their else branch.
     */
    protected int targetVideoWidth = -1;
    protected int targetVideoHeight = -1;

    /**
     * Written by the player state listener and read by hideCoverView and isPlaying; volatile so a
     * write on one thread is seen on another.
     */
    private volatile boolean paused = false;
    /**
     * The first SurfaceTexture handed to the player; kept across texture view rebuilds and
     * released only by releasePlayer(true).
     */
    private SurfaceTexture surfaceTexture;
    private VideoPlayer.OnStateChangedListener stateListener;
    private PlayerCallback playerCallback;

    /**
     * Filled by both setEventListener and addVideoListener, each of which skips a listener already
     * in the list.
     */
    protected final List<PlaybackListener> listeners = new ArrayList<>();

    /**
     * Fans each reported position out to every listener; tick() is called on states 4 and 5 and
     * from onPause3, and stop() when the player is reset.
     */
    private ProgressTicker.Updater progressTracker = new ProgressTicker.Updater(this,
            new ProgressTicker.Updater.ProgressCallback() {
        @Override
        public void onProgress(float position) {
            for (PlaybackListener eventListener : listeners) {
                eventListener.publishProgress(position);
            }
        }
    });

    /**
     * Turns player state codes into the paused flag and listener events, then always forwards the
     * raw state to the external stateListener, including codes it does not handle.
     */
    private VideoPlayer.OnStateChangedListener playerStateListener = new VideoPlayer.OnStateChangedListener() {
        @Override
        public void onStateChanged(int state) {
            // Each handled code updates paused before listeners run, so a listener calling
            // isPlaying already sees the new value.
            if (state == 3) {
                paused = false;
                for (PlaybackListener eventListener : listeners) {
                    eventListener.onBuffering();
                }
            } else if (state == 4 || state == 5) {
                paused = true;
                for (PlaybackListener eventListener : listeners) {
                    eventListener.onPlaying();
                }
                progressTracker.tick();
            } else if (state == 6) {
                paused = false;
                for (PlaybackListener eventListener : listeners) {
                    eventListener.onCompleted();
                }
                // The page callback hears completion only after all listeners have.
                if (playerCallback != null) {
                    playerCallback.onCompletion();
                }
            }
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    };

    public ZaoVideoViewV2(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ZaoVideoViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Puts the hidden cover first and the controller on top in the container, then attaches the
     * container; the TextureView is added later by resetTextureView.
     */
    protected void initView() {
        MDLog.i(TAG, "[%d]initView", hashCode());
        container = new FrameLayout(context);
        coverView = new ImageView(context);
        coverView.setVisibility(GONE);
        container.addView(coverView);
        VerticalSlidePlayerController controller = new VerticalSlidePlayerController(context);
        setController(controller);
        if (fullScreen) {
            Activity activity = FullScreenUtils.getActivity(context);
            ViewGroup parent = activity.findViewById(android.R.id.content);
            parent.addView(container);
        } else {
            addView(container);
        }
    }

    /**
     * 切换为横屏全屏布局。
     *
     * @see #applyNormalLayout()
     */
    protected void applyFullScreenLayout() {
        FullScreenUtils.hideStatusBar(context);
        Activity activity = FullScreenUtils.getActivity(context);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ViewGroup parent = activity.findViewById(android.R.id.content);
        // The container is removed from both possible parents first, since addView fails on a view
        // that still has a parent.
        removeView(container);
        parent.removeView(container);
        FrameLayout.LayoutParams containerLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(container, containerLayoutParams);

        FrameLayout.LayoutParams textureLayoutParams;
        // Landscape or square video spans the longer screen edge with wrapped height, centred, and
        // forces FIT_CENTER; metrics of 1080x2400 give a width of 2400.
        if (targetVideoHeight > 0 && targetVideoWidth > 0 && targetVideoWidth >= targetVideoHeight) {
            textureLayoutParams = new FrameLayout.LayoutParams(Math.max(ViewUtils.getScreenHeight(),
                    ViewUtils.getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
            textureLayoutParams.gravity = Gravity.CENTER;
            scaleType = 4;
        } else {
            // Otherwise the height fills the screen and the width keeps the aspect: a 720x1280
            // video on a 2400px-high screen gives ratio 1280/2400 = 0.533 and width 720/0.533 =
            // 1350.
            float screenHeight = getScreenHeight();
            float ratio = (float) targetVideoHeight / screenHeight;
            int calculatedWidth = (int) (targetVideoWidth / ratio);
            textureLayoutParams =
                    new FrameLayout.LayoutParams(calculatedWidth, (int) screenHeight);
            textureLayoutParams.gravity = Gravity.CENTER;
        }

        if (controller != null) {
            // Re-centres the play button in its parent and drops the top-aligned rules and margin
            // that the portrait layout may have set.
            RelativeLayout.LayoutParams playLayoutParams =
                    (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
            playLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            playLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            playLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            playLayoutParams.setMargins(0, 0, 0, 0);
            controller.playButton.setLayoutParams(playLayoutParams);
            // loadingView receives a copy of playButton's LayoutParams, so both stay
            // centred together.
            controller.loadingView.setLayoutParams(new RelativeLayout.LayoutParams(playLayoutParams));
            // Full screen offers only the shrink button.
            controller.enlargeButton.setVisibility(GONE);
            controller.shrinkButton.setVisibility(VISIBLE);

            RelativeLayout.LayoutParams timeLayoutParams =
                    (RelativeLayout.LayoutParams) controller.timeText.getLayoutParams();
            // 24dp top and 16dp right here, against 80dp top in the normal layout.
            timeLayoutParams.setMargins(0, ViewUtils.dpToPx(24f), ViewUtils.dpToPx(16f), 0);
            controller.timeText.setLayoutParams(timeLayoutParams);
        }

        MDLog.i(TAG, "[%d]enterFullScreen textureView.setLayoutParams %d %d", hashCode(), textureLayoutParams.width,
                textureLayoutParams.height);
        if (textureView != null) {
            textureView.setLayoutParams(textureLayoutParams);
            // Rebuilt from the texture view's current width and height and the target video size.
            scaleCalculator = new ScaleTypeMatrix(new Size(textureView.getWidth(), textureView.getHeight()),
                    new Size(targetVideoWidth, targetVideoHeight));
        }
        if (coverView != null) {
            // The cover gets the same params as the texture so both occupy the same area;
            // setScaleType then applies this branch's scale mode to the cover.
            coverView.setLayoutParams(textureLayoutParams);
            setScaleType(scaleType);
        }
    }

    /**
     * 切换为竖屏普通布局，按视频比例显示图像。
     *
     * @see #applyFullScreenLayout()
     */
    protected void applyNormalLayout() {
        FullScreenUtils.showStatusBar(context);
        Activity activity = FullScreenUtils.getActivity(context);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ViewGroup parent = activity.findViewById(android.R.id.content);
        removeView(container);
        parent.removeView(container);
        FrameLayout.LayoutParams containerLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back inside this view at full size, so the controls no longer cover the whole window.
        addView(container, containerLayoutParams);

        FrameLayout.LayoutParams textureLayoutParams;
        // Landscape or square video: full screen width, height from the aspect ratio, 128dp from
        // the top. With 1920x1080 on a 1080px-wide screen, ratio = 1920/1080 = 1.778 and height =
        // 1080/1.778 = 607.
        if (targetVideoHeight > 0 && targetVideoWidth > 0 && targetVideoWidth >= targetVideoHeight) {
            float screenWidth = getScreenWidth();
            float ratio = (float) targetVideoWidth / screenWidth;
            int calculatedHeight = (int) (targetVideoHeight / ratio);
            textureLayoutParams = new FrameLayout.LayoutParams((int) screenWidth, calculatedHeight);
            textureLayoutParams.topMargin = ViewUtils.dpToPx(128f);
            textureLayoutParams.gravity = Gravity.TOP;

            if (controller != null) {
                RelativeLayout.LayoutParams playLayoutParams =
                        (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
                playLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                playLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                playLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // Centres the 112dp play button on the video's middle: top margin = video top
                // margin + half the video height - half the button; a 607px video adds 303px to
                // the 128dp margin.
                playLayoutParams.setMargins(0, textureLayoutParams.topMargin + (int) (calculatedHeight / 2f) -
                        ViewUtils.dpToPxByDpi(112f) / 2, 0, 0);
                controller.playButton.setLayoutParams(playLayoutParams);
                RelativeLayout.LayoutParams loadingLayoutParams =
                        (RelativeLayout.LayoutParams) controller.loadingView.getLayoutParams();
                loadingLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                loadingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // Same centring for the 96dp loading view.
                loadingLayoutParams.setMargins(0, textureLayoutParams.topMargin + (int) (calculatedHeight / 2f) -
                        ViewUtils.dpToPxByDpi(96f) / 2, 0, 0);
                controller.loadingView.setLayoutParams(loadingLayoutParams);
                controller.enlargeButton.setVisibility(VISIBLE);
            }
        } else {
            // Portrait or unsized video: width matches the screen and height follows the aspect.
            // With 720x1280 on 1080x2400, ratio = 0.667 and height = 1920, which fits below the
            // status bar with FIT_CENTER.
            float screenWidth = getScreenWidth();
            float screenHeight = getScreenHeight();
            float ratio = (float) targetVideoWidth / screenWidth;
            int calculatedWidth = (int) screenWidth;
            int calculatedHeight = (int) (targetVideoHeight / ratio);
            if (calculatedHeight < screenHeight) {
                textureLayoutParams =
                        new FrameLayout.LayoutParams(calculatedWidth, calculatedHeight);
                textureLayoutParams.gravity = Gravity.TOP;
                textureLayoutParams.topMargin = ViewUtils.getStatusBarHeight(getContext());
                scaleType = 4;
            } else {
                // Reached when the scaled height is at least the screen height, e.g. 720x1800
                // gives 2700 on a 2400px screen; the height then wraps and the cover switches to
                // CENTER_CROP.
                textureLayoutParams = new FrameLayout.LayoutParams(getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                textureLayoutParams.gravity = Gravity.TOP;
                scaleType = 25;
            }

            if (controller != null) {
                RelativeLayout.LayoutParams playLayoutParams =
                        (RelativeLayout.LayoutParams) controller.playButton.getLayoutParams();
                playLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                playLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                playLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                playLayoutParams.setMargins(0, 0, 0, 0);
                controller.playButton.setLayoutParams(playLayoutParams);
                controller.loadingView.setLayoutParams(new RelativeLayout.LayoutParams(playLayoutParams));
                controller.enlargeButton.setVisibility(GONE);
            }
        }

        if (controller != null) {
            // The shrink button is hidden in every normal layout, while the enlarge button shows
            // only for landscape or square video.
            controller.shrinkButton.setVisibility(GONE);

            RelativeLayout.LayoutParams timeLayoutParams =
                    (RelativeLayout.LayoutParams) controller.timeText.getLayoutParams();
            timeLayoutParams.setMargins(0, ViewUtils.dpToPx(80f), ViewUtils.dpToPx(16f), 0);
            controller.timeText.setLayoutParams(timeLayoutParams);
        }

        MDLog.i(TAG, "[%d]exitFullScreen textureView.setLayoutParams %d %d", hashCode(), textureLayoutParams.width,
                textureLayoutParams.height);
        if (textureView != null) {
            textureView.setLayoutParams(textureLayoutParams);
            scaleCalculator = new ScaleTypeMatrix(new Size(textureView.getWidth(), textureView.getHeight()),
                    new Size(targetVideoWidth, targetVideoHeight));
        }
        if (coverView != null) {
            coverView.setLayoutParams(textureLayoutParams);
            setScaleType(scaleType);
        }
    }

    /**
     * 重置textureView
     */
    private void resetTextureView() {
        if (textureView != null) {
            this.removeView(textureView);
        }
        // A fresh view each time; the layout call below sets its params before addView, and
        // addView(view, index) keeps a child's existing params.
        textureView = new TextureView(getContext());
        if (fullScreen) {
            applyFullScreenLayout();
            // Listeners hear onResume for the full-screen layout and onPause for the normal one,
            // as in onComplete and onRelease.
            for (PlaybackListener eventListener : listeners) {
                eventListener.onResume();
            }
        } else {
            applyNormalLayout();
            for (PlaybackListener eventListener : listeners) {
                eventListener.onPause();
            }
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(final SurfaceTexture st, final int width, final int height) {
                MDLog.i(TAG, "[%d]onSurfaceTextureAvailable %d %d", ZaoVideoViewV2.this.hashCode(), width, height);
                // The first surface is kept and passed to the player, which the caller must have
                // set by then; a later texture view adopts the held texture instead, so the player
                // keeps drawing into the same one.
                if (surfaceTexture == null) {
                    surfaceTexture = st;
                    player.setSurface(surfaceTexture);
                } else {
                    if (textureView != null) {
                        textureView.setSurfaceTexture(surfaceTexture);
                    }
                }
                surfaceWidth = width;
                surfaceHeight = height;
                scaleVideo(surfaceWidth, surfaceHeight);
            }

            @Override
            public final void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width,
                                                          final int height) {
                MDLog.i(TAG, "[%d]onSurfaceTextureSizeChanged %d %d", ZaoVideoViewV2.this.hashCode(), width, height);
                surfaceWidth = width;
                surfaceHeight = height;
                scaleVideo(surfaceWidth, surfaceHeight);
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                MDLog.i(TAG, "[%d]onSurfaceTextureDestroyed", ZaoVideoViewV2.this.hashCode());
                // Returning false while a texture is held tells TextureView not to release it, so
                // it outlives the removed view; releasePlayer(true) releases it instead.
                return surfaceTexture == null;
            }

            @Override
            public final void onSurfaceTextureUpdated(final SurfaceTexture surface) {
                // Called for each new frame; hideCoverView acts only while the cover is visible
                // and paused is set.
                hideCoverView();
            }
        });

        // Index 0 places the texture behind the container with the cover and controller; the check
        // keeps a child already at that index from being added again.
        if (getChildAt(0) != textureView) {
            addView(textureView, 0);
        }
    }

    /**
     * Removes the old controller from the container, resets the new one with release2, links it to
     * this view as video view and event listener, and adds it full size above the cover.
     */
    public void setController(final VerticalSlidePlayerController controller) {
        container.removeView(this.controller);
        this.controller = controller;
        this.controller.release2();
        this.controller.setVideoView(this);
        FrameLayout.LayoutParams controllerLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(controller, controllerLayoutParams);
        controller.setControllerEventListener(this);
    }

    public VerticalSlidePlayerController getController() {
        return controller;
    }

    @Override
    public void setVideoSize(final int width, final int height) {
        MDLog.i(TAG, "[%d]setTargetVideoSize %d %d", hashCode(), width, height);
        // Non-positive sizes are ignored and the previous size kept; the new size only takes
        // effect at the next layout call.
        if (width > 0 && height > 0) {
            targetVideoWidth = width;
            targetVideoHeight = height;
        }
    }

    @Override
    public int getTargetVideoWidth() {
        return targetVideoWidth;
    }

    @Override
    public int getTargetVideoHeight() {
        return targetVideoHeight;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Switches to the landscape full-screen layout, then tells listeners onResume.
     */
    @Override
    public void onComplete() {
        MDLog.i(TAG, "[%d]enterFullScreen", hashCode());
        fullScreen = true;
        applyFullScreenLayout();
        for (PlaybackListener eventListener : listeners) {
            eventListener.onResume();
        }
    }

    /**
     * Returns to the portrait layout, then tells listeners onPause; exitFullScreenIfNeeded calls
     * it only while fullScreen is set.
     */
    @Override
    public void onRelease() {
        MDLog.i(TAG, "[%d]exitFullScreen", hashCode());
        fullScreen = false;
        applyNormalLayout();
        for (PlaybackListener eventListener : listeners) {
            eventListener.onPause();
        }
    }

    /**
     * getRealMetrics reports the whole display, including the area taken by system bars.
     */
    protected int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public boolean isPrepared() {
        return fullScreen;
    }

    @Override
    public boolean isPlaying() {
        return paused;
    }

    public void showCover(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The cover is shown only when there is no player or the player does not report playing;
        // the layout is then re-applied so the cover gets current params and scale mode.
        if (!isBuffering()) {
            showCoverView();
        }
        if (fullScreen) {
            applyFullScreenLayout();
        } else {
            applyNormalLayout();
        }
        ImageLoader.fromUrl(url).into(coverView);
    }

    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.playerCallback = callback;
    }

    /**
     * An empty URL is ignored; otherwise any current player is reset, a new texture view built and
     * a fresh player created, wired to the error and state listeners, given the loop setting and
     * then the data source.
     */
    @Override
    public void onError(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (player != null) {
            releasePlayer(true);
        }
        resetTextureView();
        player = PlayerManager.createPlayer();
        player.setPlayerListener(new VideoPlayer.ErrorListener() {
            @Override
            public boolean onError(VideoPlayer player, int what, int extra, String desc) {
                MDLog.e(TAG, "player error %d %d %s", what, extra, desc);
                StatisticsReporter.logPlayerError(url, what, extra, desc);
                if (playerCallback != null) {
                    playerCallback.onPlayError();
                }
                return false;
            }
        });
        player.setOnStateChangedListener(playerStateListener);
        player.setLoopPlay(loopPlay);
        player.setDataSource(url);
    }

    /**
     * Does nothing while scaleType is -1; the matrix uses the surfaceWidth and surfaceHeight
     * fields, which both callers set to the same values just before.
     */
    private void scaleVideo(final int width, final int height) {
        if (scaleType == -1) {
            return;
        }

        MDLog.i(TAG, "[%d]ScaleManager %d %d %d %d", hashCode(), surfaceWidth, surfaceHeight,
                targetVideoWidth, targetVideoHeight);
        ScaleTypeMatrix scaleManager = new ScaleTypeMatrix(new Size(surfaceWidth, surfaceHeight),
                new Size(targetVideoWidth, targetVideoHeight));
        final Matrix matrix = scaleManager.getScaleMatrix(scaleType);
        // A null matrix leaves the current transform in place.
        if (matrix != null) {
            MDLog.i(TAG, "[%d]scaleVideoSize %d %d", hashCode(), width, height);
            textureView.setTransform(matrix);
        }
    }

    /**
     * Always drops the surface size and texture view and pauses. With reset it also hands the
     * player to ReleasePlayerTask, notifies onReset, stops progress and releases and clears the held texture.
     */
    private void releasePlayer(final boolean reset) {
        surfaceWidth = -1;
        surfaceHeight = -1;
        removeTextureView();
        if (player != null) {
            player.pause();
            if (reset) {
                // The task holds its own reference, so clearing the field right after makes later
                // calls here see no player.
                Scheduler.schedule(3, new ReleasePlayerTask(player));
                player = null;
                for (PlaybackListener eventListener : listeners) {
                    eventListener.onReset();
                }
                progressTracker.stop();
            }
        }
        if (reset) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            surfaceTexture = null;
        }
    }

    /**
     * Releases the captured player, logging how long release took, and logs any exception instead
     * of letting it escape run.
     */
    private static final class ReleasePlayerTask implements Runnable {

        private final VideoPlayer player;

        private ReleasePlayerTask(final VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            if (player != null) {
                try {
                    long startTime = System.currentTimeMillis();
                    player.release();
                    long duration = System.currentTimeMillis() - startTime;
                    MDLog.i(TAG, String.format(Locale.getDefault(), "player release cost %d ms", duration));
                } catch (Exception e) {
                    MDLog.printErrStackTrace(TAG, e);
                }
            }
        }
    }

    private void removeTextureView() {
        removeView(textureView);
    }

    private void showCoverView() {
        if (coverView != null && coverView.getVisibility() != VISIBLE) {
            coverView.setVisibility(VISIBLE);
        }
    }

    private void hideCoverView() {
        // Requires paused, which only states 4 and 5 set, so the cover stays up through state 3
        // and after state 6.
        if (coverView != null && coverView.getVisibility() != GONE && paused) {
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Pauses the player if one exists, then tells every listener onRelease.
     */
    @Override
    public void onStart() {
        if (player != null) {
            player.pause();
        }
        for (PlaybackListener eventListener : listeners) {
            eventListener.onRelease();
        }
    }

    /**
     * Starts the player if one exists, tells listeners onStop and restarts the progress ticks.
     */
    @Override
    public void onPause3() {
        if (player != null) {
            player.start();
        }
        for (PlaybackListener eventListener : listeners) {
            eventListener.onStop();
        }
        progressTracker.tick();
    }

    @Override
    public boolean isBuffering() {
        // Reports the player's own playing state; false when no player exists.
        return player != null && player.isPlaying();
    }

    @Override
    public long getDuration() {
        // 0 while no player exists, as with the position below.
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public long getCurrentPlayPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void setLoopPlay(boolean loopPlay) {
        // Stored so the next player built in onError gets it, and applied now to the current one.
        this.loopPlay = loopPlay;
        if (player != null) {
            player.setLoopPlay(loopPlay);
        }
    }

    @Override
    public void onStop2() {
        // Full reset: the player goes to the release task and the held texture is released, so
        // playback needs onError(url) again.
        releasePlayer(true);
    }

    @Override
    public void setScaleType(final int scaleType) {
        // Stores the mode for scaleVideo and maps known codes onto the cover; other codes leave
        // the cover's scale type as it was.
        this.scaleType = scaleType;
        if (scaleType == 25) {
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (scaleType == 4) {
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (scaleType == 2) {
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onProgress(final long time) {
        if (player != null) {
            // Seeks the current player to the given time; ignored with no player.
            player.seekTo(time);
        }
    }

    @Override
    public void setEventListener(PlaybackListener listener) {
        // Duplicates are skipped, so a listener added twice still hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addVideoListener(VideoViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Bitmap getBmp() {
        // Snapshot of the frame currently shown, or null when no texture view exists.
        return textureView == null ? null : textureView.getBitmap();
    }

    public boolean exitFullScreenIfNeeded() {
        // Leaves full screen when it is active and returns true; otherwise changes nothing and
        // returns false.
        if (isPrepared()) {
            onRelease();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPlay() {
        // Only VideoViewListener entries hear onPlayStart; plain PlaybackListeners are skipped.
        for (PlaybackListener listener : listeners) {
            if (listener instanceof VideoViewListener) {
                ((VideoViewListener) listener).onPlayStart();
            }
        }
    }

    @Override
    public void onPause2() {
        // Same filter for onPlayEnd.
        for (PlaybackListener listener : listeners) {
            if (listener instanceof VideoViewListener) {
                ((VideoViewListener) listener).onPlayEnd();
            }
        }
    }

    /**
     * What the playing page hears: the end of one pass, a player error, and the page gestures.
     */
    public interface PlayerCallback {
        void onPrevious();

        void onNext();

        void onCompletion();

        void onPlayError();

        void onPlayStopped();
    }

    /**
     * PlaybackListener with empty onPlayStart and onPlayEnd, fired from onPlay and onPause2, so
     * subclasses override only what they need.
     */
    public static abstract class VideoViewListener extends PlaybackListener {

        public void onPlayStart() {
        }

        public void onPlayEnd() {
        }
    }

}

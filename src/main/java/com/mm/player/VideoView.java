/*
 * A FrameLayout that shows a cover image until video frames arrive. The cover ImageView stays a
 * child for the view's whole life, while each play() adds a fresh TextureView beneath it and
 * creates a new player. The surface and the player can appear in either order; whichever comes
 * second attaches the surface. The first rendered frame hides the cover. Size reports from the
 * player drive a matrix transform chosen by scaleType. Releasing pauses the player and hands it to
 * a scheduled PlayerReleaseTask.
 */
package com.mm.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galravan.mdlog.MDLog;
import com.mm.util.thread.Scheduler;
import com.mm.player.analytics.PlayerReleaseTask;
import com.mm.player.config.PlayerOption;
import com.mm.player.scale.ScaleCalculator;
import com.mm.player.scale.Size;

public class VideoView extends FrameLayout implements VideoPlayer.OnVideoSizeChangedListener,
        VideoPlayer.OnVideoSizeAndSarListener {
    /**
     * Null when nothing is playing; it is replaced on every play() and cleared by release.
     */
    private VideoPlayer player;
    private TextureView textureView;
    /**
     * The most recent available surface of the current TextureView; cleared only when that same
     * surface is destroyed.
     */
    private SurfaceTexture surfaceTexture;
    private ImageView coverView;
    /**
     * Starts true, so the first frame of the first video hides the cover.
     */
    private boolean coverVisible = true;
    private VideoPlayer.OnStateChangedListener stateListener;
    /**
     * Defaults to true and is applied to each newly created player.
     */
    private boolean loopPlay = true;
    /**
     * The last size reported by the player; zero means unknown, which makes updateTransform do
     * nothing.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Defaults to 0, which matches no case in updateTransform, so no transform is applied until
     * setScaleType sets 25, 4 or 2.
     */
    private int scaleType;

    public VideoView(Context context) {
        super(context);
        initCover();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCover();
    }

    /**
     * The cover is added at construction, fills the view and uses fit-center until setScaleType
     * changes it.
     */
    private void initCover() {
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverView.setLayoutParams(lp);
        addView(coverView);
    }

    /**
     * Each play creates a new TextureView; release removes the previous one before this runs.
     */
    private void initTexture() {
        textureView = new TextureView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(lp);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // When the surface arrives after open, it is attached to the player here instead
                // of in play().
                surfaceTexture = surface;
                if (null != player) {
                    player.setSurface(surfaceTexture);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Clears the field only when the destroyed surface is the one stored, so a stale
                // surface's destruction cannot drop a newer one. Returning true lets the
                // TextureView release the SurfaceTexture.
                if (surfaceTexture == surface) {
                    surfaceTexture = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Any frame while the cover is showing hides it; the flag keeps later frames from
                // repeating the call.
                if (coverVisible) {
                    hideCover();
                }
            }
        });

        // Inserting at index 0 places the texture before the cover, so the cover is drawn on top
        // until it is hidden.
        if (getChildAt(0) != textureView) {
            addView(textureView, 0);
        }
    }

    private void removeTexture() {
        removeView(textureView);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void play(String url) {
        play(url, null);
    }

    public void play(String url, String readToken) {
        // Hardware decoding follows the flag in PlayerManager.remoteConfig.
        play(url, readToken, PlayerManager.remoteConfig.isHardwareDecode());
    }

    public void play(String url, String readToken, boolean isHwDecode, PlayerOption... playerOptions) {
        // An empty URL is ignored, and any current playback continues.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (null != player) {
            // The old player is released without showing the cover, so the cover keeps whatever
            // visibility it had.
            release(false);
        }

        initTexture();
        Log.e("CosmosPlayer", "VideoPlayItemFragment playVideo " + url);
        player = new CosmosMediaPlayer();
        // Listeners and the loop flag are attached before open, so callbacks fired during opening
        // reach this view.
        if (null != stateListener) {
            player.setOnStateChangedListener(stateListener);
        }
        player.setLoopPlay(loopPlay);

        player.setOnVideoSizeAndSarListener(this);
        player.setOnVideoSizeChangedListener(this);

        if (!TextUtils.isEmpty(readToken)) {
            ((VideoPlayer) player).open(url, readToken, isHwDecode, playerOptions);
        } else {
            ((VideoPlayer) player).open(url, null, isHwDecode, playerOptions);
        }
        // If a surface is already known it is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (null != surfaceTexture) {
            player.setSurface(surfaceTexture);
        }
    }

    public void pause() {
        if (null != player) {
            player.pause();
        }
    }

    public void resume() {
        if (null != player) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getDuration() {
        // Both getters return 0 when there is no player.
        return player != null ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void setLoopPlay(boolean loop) {
        loopPlay = loop;
        if (null != player) {
            player.setLoopPlay(loop);
        }
    }

    /**
     * Resetting the stored size makes the next video's first size report rebuild the transform.
     * The player is paused at once, its release is scheduled as a separate task, and the field is
     * cleared so later calls skip it.
     */
    private void release(boolean showCover) {
        videoWidth = 0;
        videoHeight = 0;
        removeTexture();
        if (showCover) {
            showCover();
        }

        if (null != player) {
            player.pause();
            Scheduler.schedule(3, new PlayerReleaseTask(player));
            player = null;
        }
    }

    public void stop() {
        // Unlike the release inside play(), stop shows the cover again.
        release(true);
    }

    public void seekTo(long pos) {
        if (null != player) {
            player.seekTo(pos);
        }
    }

    /**
     * The listener is stored for the next play(). If a player exists, it also goes straight to
     * the current player.
     */
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener stateListener) {
        if (null != player) {
            this.stateListener = stateListener;
            player.setOnStateChangedListener(stateListener);
        } else {
            this.stateListener = stateListener;
        }
    }

    private void showCover() {
        coverVisible = true;
        coverView.setVisibility(VISIBLE);
    }

    private void hideCover() {
        coverView.setVisibility(GONE);
        coverVisible = false;
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer mp, int width, int height) {
        MDLog.d("CosmosPlayer", "Video width=" + width + " height=" + height);
    }

    @Override
    public void onVideoSizeAndSarChanged(VideoPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Repeated reports of the same size do not rebuild the transform.
        if (videoWidth == width && videoHeight == height) {
            return;
        }

        videoWidth = width;
        videoHeight = height;
        updateTransform(width, height);
    }

    // scale types: 25 crop, 4 fit, 2 stretch
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        // The cover image follows the same scale mode; any other value changes only the stored
        // field.
        if (scaleType == 25) {
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if(scaleType == 4){
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if(scaleType == 2){
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Reapplies the transform with the last known size; this does nothing before the player
        // has reported a size.
        updateTransform(videoWidth, videoHeight);
    }

    /**
     * A TextureView stretches its content to the view bounds, so the matrix factors below rescale
     * each axis relative to that stretched fill.
     */
    private void updateTransform(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Size view = new Size(getWidth(), getHeight());
        Size video = new Size(videoWidth, videoHeight);
        ScaleCalculator calculator = new ScaleCalculator(view, video);

        Matrix matrix = null;
        switch (scaleType) {
            case 4:
                // Fit example: view 1080x1920, video 1920x1080 gives scaleX 0.5625, scaleY 1.7778
                // and scale 0.5625, so the factors are (1, 0.3164). The height becomes 607.5 px,
                // the full width stays, and the video keeps its aspect ratio.
                float scaleX = view.width / (float) video.width;
                float scaleY = view.height / (float) video.height;
                float scale = Math.min(scaleX, scaleY);
                matrix = calculator.buildMatrix(scale / scaleX, scale / scaleY, 4);
                break;
            case 2:
                // Identity factors leave the stretched fill as it is.
                matrix = calculator.buildMatrix(1, 1, 2);
                break;
            case 25:
                float scaleX1 = view.width / (float) video.width;
                float scaleY1 = view.height / (float) video.height;
                // Crop with the same sizes takes scale1 1.7778 and factors (3.1605, 1), so the
                // width becomes about 3413 px and overflows the view while the height fills it.
                float scale1 = Math.max(scaleX1, scaleY1);
                matrix = calculator.buildMatrix(scale1 / scaleX1, scale1 / scaleY1, 25);
                break;
        }

        // A null matrix, from an unmatched scaleType, leaves the existing transform unchanged.
        if (matrix != null) {
            textureView.setTransform(matrix);
        }
    }
}

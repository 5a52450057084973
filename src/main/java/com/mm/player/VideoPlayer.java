/*
 * Playback contract that VideoView drives, using the implementation PlayerManager.createPlayer
 * returns. A caller attaches a surface and listeners, supplies media through open or
 * setDataSource, and then controls playback with start, pause, seekTo and release; positions and
 * durations are long values.
 */
package com.mm.player;

import android.graphics.SurfaceTexture;

import com.mm.player.config.PlayerOption;

public interface VideoPlayer {
    void setSurface(SurfaceTexture surfaceTexture);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnVideoSizeAndSarListener(OnVideoSizeAndSarListener listener);

    /**
     * VideoView passes the media URL as fileIndex and null as readToken when it has no token.
     */
    void open(String fileIndex, String readToken, boolean isHwDecode, PlayerOption... playerOptions);

    void setLoopPlay(boolean loopPlay);

    boolean isPlaying();

    void start();

    void pause();

    void release();

    long getCurrentPosition();

    void seekTo(long pos);

    long getDuration();

    void setDataSource(String path);

    /**
     * Despite its name, this method takes the ErrorListener, whose onError returns a boolean
     * result.
     */
    void setPlayerListener(ErrorListener listener);

    interface OnBufferListener {
        void onBuffer(VideoPlayer mp, int percent);
    }

    interface OnStartListener {
        void onStart();
    }

    interface OnPreparedListener {
        void onPrepared(VideoPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(VideoPlayer mp);
    }

    interface ErrorListener {
        boolean onError(VideoPlayer mp, int what, int extra, String trackInfo);
    }

    interface OnSeekListener {
        void onSeek(VideoPlayer mp);
    }

    /**
     * The meaning of the int state values is defined by the implementation, not by this interface.
     */
    interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoPlayer mp, int width, int height);
    }

    /**
     * VideoView uses only width and height from this callback, to rebuild its scale transform.
     */
    interface OnVideoSizeAndSarListener {
        void onVideoSizeAndSarChanged(VideoPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface PlaybackCallbacks {
        void onPause();

        void onPlay();
    }
}

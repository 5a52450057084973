/*
 * Wraps an IjkVodMediaPlayer behind the VideoPlayer interface and turns its native callbacks into
 * this app's listeners, state codes and playback statistics. open() creates and configures the
 * native player once, sends http(s) URLs through the local preload proxy, then starts asynchronous
 * preparation. After that the player drives everything through onPrepared, onInfo, onCompletion
 * and onError: these update playState, notify listeners and send reports. The start/pause
 * requests, seek flag and render flags are kept as fields so that those callbacks can act on them
 * later. release() must run off the main thread; after it, open() builds a fresh native player.
 */
package com.mm.player;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.galravan.mdlog.MDLog;
import com.mm.util.StringUtils2;
import com.mm.util.thread.Scheduler;
import com.mm.common.ui.ToastUtils;
import com.mm.player.analytics.VodStatsReporter;
import com.mm.player.config.PlayerOption;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.momoplayer.IMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.IjkMediaMeta;
import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.option.format.AvFormatOption_HttpDetectRangeSupport;
import tv.danmaku.ijk.media.momoplayer.pullDetect;

/**
 * 封装ijk播放器的接口
 */
final class CosmosMediaPlayer implements VideoPlayer, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListenerWithInfo, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * Null until the first open() and again after release(); every accessor checks for null and
     * returns a neutral value instead of failing.
     */
    private IjkVodMediaPlayer mediaPlayer;

    private VideoPlayer.OnStateChangedListener statusListener;
    private VideoPlayer.OnStartListener renderStartListener;
    OnVideoSizeAndSarListener videoSizeListener;
    OnVideoSizeChangedListener resolutionListener;
    private VideoPlayer.OnPreparedListener prepareListener;
    private VideoPlayer.ErrorListener errorListener;
    private VideoPlayer.OnCompletionListener completionListener;
    OnSeekListener seekCompleteListener;
    OnBufferListener bufferingListener;
    private PlaybackCallbacks bufferStateListener;

    /**
     * Numeric state sent to the state listener: 1 before preparation, then 2 prepared, 3
     * buffering, 4 buffering ended, 5 first frame rendered, 6 completed; isReady() treats only 1
     * as not ready.
     */
    private int playState;

    /**
     * Becomes true on the first rendered frame and goes back to false on each open();
     * reportPullError uses it to tell failures before playback apart from failures during
     * playback.
     */
    private boolean started = false;
    /**
     * Taken from the "sid" query parameter of the proxy-switched URL and attached to start and
     * buffering reports; it stays "" for non-http URLs.
     */
    private String sessionId = "";
    /**
     * Set on each buffering-start event and passed to reportBufferStop, so the report can cover
     * the stall that began there.
     */
    private long bufferStartTime;
    private boolean playWhenReady;
    private boolean looping;
    /**
     * Stays false until the first frame renders, so any buffering before that point is not
     * reported as a stall.
     */
    private boolean reportEnabled;
    private boolean hardwareDecode;
    /**
     * Set by seekTo() and cleared only by a buffering-end event, so the stall caused by a seek is
     * not reported.
     */
    private boolean seekPending;
    private Uri dataUri;
    /**
     * Maps URL path to the proxy cache state; a background thread writes it and the render-start
     * callback reads it, which is why it must be a concurrent map.
     */
    Map<String, Integer> cacheMap;

    {
        // playWhenReady starts true, so a prepared stream begins playing unless pause() was called
        // first; looping starts true, so playback restarts at the end by default.
        playWhenReady = true;
        looping = true;
        reportEnabled = false;
        playState = 1;
        cacheMap = new ConcurrentHashMap<>();
        bufferStartTime = System.currentTimeMillis();
    }

    CosmosMediaPlayer() {
    }

    @Override
    public final void setDataSource(String url) {
        // Hardware decoding follows the remote configuration unless the caller uses
        // setDataSourceHw directly.
        setDataSourceHw(url, PlayerManager.remoteConfig.isMediaCodecEnabled());
    }

    public final void setDataSourceHw(String url, boolean hw) {
        setDataSourceWithPath(url, null, hw);
    }

    public final void setDataSourceWithPath(String url, String type, boolean hw) {
        open(url, type, hw);
    }

    @Override
    public final void open(String url, String key, boolean hw, PlayerOption... options) {
        // Cleared on every open so the error report for the new source does not count an earlier
        // source's first frame.
        started = false;
        // Configuration runs only when a native player is created; when an existing player is
        // reused, the hw flag and the extra options from this call are ignored.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkVodMediaPlayer();

            mediaPlayer.setOption(4, "overlay-format", 844318047L);
            mediaPlayer.setOption(1, "timeout", 20000000L);
            mediaPlayer.setOption(4, "framedrop", 12L);
            // disabled HTTP detect range support
            mediaPlayer.setOption(1, "http-detect-range-support", 0L);
            if (!TextUtils.isEmpty(PlayerManager.userAgent))
                mediaPlayer.setOption(1, "user_agent", PlayerManager.userAgent);
            mediaPlayer.setOption(2, "skip_loop_filter", 0L);
            mediaPlayer.setOption(4, "ignore-duration-first-video", 1L);
            // 关闭OpenSL ES
            mediaPlayer.setOption(4, "opensles", 0L);
            if (PlayerManager.remoteConfig.isCacheDurationEnabled()) {
                mediaPlayer.setOption(4, "enable_cache_duration",
                        PlayerManager.remoteConfig.isCacheDurationEnabled() ? 1L : 0L);
                mediaPlayer.setOption(4, "max_cache_duration_inms", 3000L); //3秒
                mediaPlayer.setOption(4, "min_watch_time_in_ms", 3100L);
            }

            // Caller-supplied options are set after the defaults, so an option with the same
            // category and name replaces the default value.
            if (options != null && options.length > 0) {
                for (PlayerOption option : options) {
                    if (option != null) {
                        mediaPlayer.setOption(option.getCategory(), option.getName(), option.getValue());
                    }
                }
            }

            // Media codec decoding is forced off below KitKat, and hardwareDecode records the
            // value actually used, so stats reflect it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                hw = false;
            }

            mediaPlayer.setMediaCodecEnabled(hw);
            hardwareDecode = hw;

            mediaPlayer.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            // Each native event is forwarded with this wrapper as the source, and only when the
            // matching listener is set at that moment, so a listener can be attached or replaced
            // at any time.
            mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public final void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeAndSarChanged(CosmosMediaPlayer.this, width, height, sarNum, sarDen);
                    }
                }
            });
            mediaPlayer.setOnVideoResolutionChangedListener(new IMediaPlayer.OnVideoResolutionChangedListener() {
                @Override
                public final void onVideoResolutionChanged(IMediaPlayer iMediaPlayer, int width, int height) {
                    if (resolutionListener != null) {
                        resolutionListener.onVideoSizeChanged(CosmosMediaPlayer.this, width, height);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public final void onBufferingUpdate(IMediaPlayer iMediaPlayer, int time) {
                    if (bufferingListener != null) {
                        bufferingListener.onBuffer(CosmosMediaPlayer.this, time);
                    }
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public final void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeek(CosmosMediaPlayer.this);
                    }
                }
            });
        }

        // Every failure here, including setDataSource and prepareAsync, goes to onError as an
        // unknown error (1); playState stays unchanged.
        try {
            dataUri = Uri.parse(url);
            VodStatsReporter.reportPullInit(dataUri);
            // Only http(s) sources go through the proxy; the key defaults to the URL path, the
            // same key preload() uses, so a preloaded segment can be found again.
            if ("https".equalsIgnoreCase(dataUri.getScheme()) || "http".equalsIgnoreCase(dataUri.getScheme())) {
                if (TextUtils.isEmpty(key)) {
                    key = dataUri.getPath();
                }
                PlayerManager.getProxy();
                url = IjkMediaPreloader.switchPlayUrl(url, key);
                if (url != null) {
                    Uri uriSession = Uri.parse(url);
                    String sid = uriSession != null ? uriSession.getQueryParameter("sid") : "";
                    sessionId = sid;
                    MDLog.d("CosmosPlayer", "Player SessionID=" + sessionId);
                }

                final Uri uri = dataUri;
                // The cache lookup runs on a background scheduler thread; if it has not finished
                // by the first rendered frame, the statistics record the source as not cached.
                Scheduler.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        if (uri != null) {
                            int isCached = PlayerManager.getProxy().getCacheState(uri);
                            MDLog.d("CosmosPlayer", String.format("isCached:%d, uri:%s", isCached, uri.getPath()));
                            cacheMap.put(uri.getPath(), isCached);
                        }
                    }
                });
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            onError(mediaPlayer, 1, 0, e.getMessage());
        }
    }

    @Override
    public final void release() {
        // 不允许在主线程调用
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("ICosPlayer.release not in the main thread call ！！！！！！");
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                MDLog.printErrStackTrace("CosmosPlayer", e);
            }
            mediaPlayer = null;
        }
    }

    @Override
    public final void start() {
        setPlaying(true);
    }

    @Override
    public final void pause() {
        setPlaying(false);
    }

    @Override
    public final void onPrepared(IMediaPlayer iMediaPlayer) {
        // The prepared listener runs before playState becomes 2, so it still sees the player as
        // not ready.
        if (prepareListener != null) {
            prepareListener.onPrepared(this);
        }
        playState = 2;
        notifyStatus();
        if (mediaPlayer != null) {
            // Applies the last start()/pause() call made before preparation; for example, calling
            // pause() early sets playWhenReady to false, and the stream is then paused here
            // instead of started.
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public final void setLoopPlay(boolean loop) {
        looping = loop;
    }

    @Override
    public final void onCompletion(IMediaPlayer iMediaPlayer) {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
        // State 6 is reported even when looping, just before playback restarts.
        playState = 6;
        notifyStatus();
        if (mediaPlayer != null) {
            if (looping) {
                // Calls the native seek directly rather than this.seekTo, so seekPending is not
                // set and any buffering caused by the restart is reported.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        }
    }

    @Override
    public final boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Returning false means this variant does nothing; errors are handled by the overload that
        // carries a message.
        return false;
    }

    @Override
    public final boolean onError(IMediaPlayer iMediaPlayer, int what, int extra, String message) {
        // The listener gets the error first; a toast with the error code follows only when
        // debugging is off, and the pull error is reported in both cases.
        if (errorListener != null) {
            errorListener.onError(this, what, extra, message);
        }
        // 出现播放错误 如果是debug 就不弹出toast
        if (!PlayerManager.debugEnabled) {
            ToastUtils.show("视频播放出错了" + what);
        }
        VodStatsReporter.reportPullError(dataUri, started, what, extra, message);
        return true;
    }

    @Override
    public final boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        MDLog.e("CosmosPlayer", "what " + what);
        if (701 == what) {
            // buffering start
            bufferStartTime = System.currentTimeMillis();
            // A buffering event always updates the state and the listener, even when its report is
            // skipped.
            playState = 3;
            if (!seekPending && reportEnabled) {
                VodStatsReporter.reportBufferStart(dataUri, sessionId, collectStats(null), mediaPlayer, seekPending);
            }
            if (bufferStateListener != null) {
                bufferStateListener.onPause();
            }
            notifyStatus();
        } else if (702 == what) {
            // buffering end
            playState = 4;
            // A seek's buffering pair is not reported, and clearing seekPending here ends that
            // suppression; a seek with no buffering leaves the flag set until the next buffering
            // end.
            if (!seekPending && reportEnabled) {
                VodStatsReporter.reportBufferStop(dataUri, sessionId, collectStats(null), mediaPlayer, seekPending, bufferStartTime);
            }
            seekPending = false;
            if (bufferStateListener != null) {
                bufferStateListener.onPlay();
            }
            notifyStatus();
        } else if (3 == what) {
            // The first rendered frame turns on buffering reports and is the only call that passes
            // the URI into collectStats, so it alone uses up the cached-state entry.
            started = true;
            reportEnabled = true;
            playState = 5;
            // video rendering start
            long[] statsList = collectStats(dataUri);
            VodStatsReporter.reportPullStart(dataUri, sessionId, statsList, mediaPlayer);
            if (renderStartListener != null) {
                renderStartListener.onStart();
            }
            notifyStatus();
        }
        return false;
    }

    /**
     *
     * @return [bitrateAudio, bitrateVideo, width, height, datasize, timestamp, firstPacketTime]
     */
    private long[] collectStats(Uri uri) {
        // Indices 7 to 10 hold cached state, hardware decode (1 or 0), and the constants 0 and 1;
        // a slot that cannot be read stays 0, and when the player is not ready the whole array is
        // zeros.
        long[] statsList = new long[11];
        if (isReady()) {
            // Collect other information
            try {
                // Each metadata group has its own try block, so a missing audio stream leaves only
                // slot 0 at zero and the video, cache and detection slots are still filled.
                IjkMediaMeta.IjkStreamMeta audioMeta = mediaPlayer.getMediaInfo().mMeta.mAudioStream;
                statsList[0] = audioMeta.mBitrate;
            } catch (Exception ignored) {
            }
            try {
                IjkMediaMeta meta = mediaPlayer.getMediaInfo().mMeta;
                IjkMediaMeta.IjkStreamMeta videoMeta = meta.mVideoStream;
                statsList[1] = videoMeta.mBitrate;
                statsList[2] = videoMeta.mWidth;
                statsList[3] = videoMeta.mHeight;
                statsList[4] = meta.getInt("datasize");
                if (uri != null) {
                    long isCached = 0;
                    if (uri != null){
                        // The entry is removed once it is read, so a later call with the same path
                        // finds nothing and leaves isCached at 0.
                        if (StringUtils2.isNotEmpty(uri.getPath()) && cacheMap.containsKey(uri.getPath())){
                            isCached = cacheMap.get(uri.getPath());
                            cacheMap.remove(uri.getPath());
                            MDLog.d("CosmosPlayer", String.format("isCacheExist:%d, path:%s, Map size:%d", isCached, dataUri.getPath(), cacheMap.size()));
                        } else {
                            MDLog.d("CosmosPlayer", String.format("path:%s is not exit, cacheMap size:%d", dataUri.getPath(), cacheMap.size()));
                        }
                    }
                    // Stored on the media meta so that later calls without a URI, such as
                    // buffering reports, still send the same cached state in slot 7.
                    meta.isCached = (int) isCached;
                }
                statsList[7] = meta.isCached;
                statsList[8] = hardwareDecode ? 1 : 0;
                statsList[9] = 0;
                statsList[10] = 1;
            } catch (Exception ignored) {
            }
            try {
                pullDetect[] pullDetects = mediaPlayer.getPullDetectStatus();
                if (pullDetects != null && pullDetects.length > 0) {
                    statsList[5] = pullDetects[0].timestamp;
                    // Slot 6 is an absolute time: the first-packet offset added to the detection
                    // timestamp.
                    statsList[6] = pullDetects[0].firstPacketTime + pullDetects[0].timestamp;
                }
            } catch (Exception e) {
                MDLog.printErrStackTrace("CosmosPlayer", e);
            }

        }
        return statsList;
    }

    @Override
    public final void setSurface(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Each call wraps the texture in a new Surface; before open() the call does nothing.
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public final long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public final long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public final void seekTo(long timeMs) {
        // The flag is set even without a player, so the next buffering pair is still suppressed.
        seekPending = true;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(timeMs);
        }
    }

    private boolean isReady() {
        // Ready means prepared at least once and not released; start/pause before that only store
        // the request.
        return playState != 1 && mediaPlayer != null;
    }

    public final void setPlaying(boolean play) {
        playWhenReady = play;
        // Any IllegalStateException from the native player is ignored, and playWhenReady has
        // already been updated either way.
        if (isReady()) {
            try {
                if (play) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void notifyStatus() {
        if (statusListener != null) {
            statusListener.onStateChanged(playState);
        }
    }

    @Override
    public final void setPlayerListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public final void setOnStateChangedListener(OnStateChangedListener listener) {
        statusListener = listener;
    }

    @Override
    public final void setOnVideoSizeAndSarListener(OnVideoSizeAndSarListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        resolutionListener = listener;
    }
}

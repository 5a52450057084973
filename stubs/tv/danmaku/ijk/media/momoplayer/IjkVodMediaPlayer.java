// Stand-in for the ijk-based VOD player SDK's player (tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer,
// native, not served by Maven Central). It decodes nothing: prepareAsync reads the media's duration
// and size where the platform can (MediaMetadataRetriever), else takes 10 s at 720x1280, and reports
// prepared and the video size; while started, the position advances with the clock (uptime) up to the
// duration, the first start reports the first rendered frame (info 3), and reaching the end reports
// completion. Callbacks arrive on the main thread, as the SDK delivers them.
package tv.danmaku.ijk.media.momoplayer;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import tv.danmaku.ijk.media.momoplayer.option.format.AvFormatOption_HttpDetectRangeSupport;

import java.util.HashMap;

public class IjkVodMediaPlayer extends SimpleMediaPlayer {

    private static final long DEFAULT_DURATION_MS = 10000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IjkMediaInfo mediaInfo = new IjkMediaInfo();
    private final Runnable completion = this::onReachedEnd;
    private String dataSource;
    private long durationMs;
    private long basePositionMs;
    private long startedAtMs;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;
    private boolean released;

    /**
     * Options are ignored in this stub; in ijkplayer, setOption passes each category, name and
     * value to the native player, where they change how the stream is opened and decoded.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setMediaCodecEnabled(boolean enabled) {
    }

    public void setAvOption(AvFormatOption_HttpDetectRangeSupport option) {
    }

    /**
     * The surface is dropped in this stub, so nothing is ever drawn on it; ijkplayer renders the
     * decoded video onto the surface it is given here.
     */
    public void setSurface(Surface surface) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        final String source = dataSource;
        new Thread(() -> {
            long duration = DEFAULT_DURATION_MS;
            int width = 720;
            int height = 1280;
            try {
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                if (source.startsWith("http")) {
                    r.setDataSource(source, new HashMap<String, String>());
                } else {
                    r.setDataSource(source.startsWith("file://") ? source.substring(7) : source);
                }
                String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (d != null && Long.parseLong(d) > 0) {
                    duration = Long.parseLong(d);
                }
                if (w != null && h != null && Integer.parseInt(w) > 0 && Integer.parseInt(h) > 0) {
                    width = Integer.parseInt(w);
                    height = Integer.parseInt(h);
                }
                r.release();
            } catch (Exception ignored) {
                // the platform cannot read it; the defaults stand
            }
            final long finalDuration = duration;
            final int finalWidth = width;
            final int finalHeight = height;
            main.post(() -> {
                if (released) {
                    return;
                }
                durationMs = finalDuration;
                mediaInfo.mMeta.mVideoStream.mWidth = finalWidth;
                mediaInfo.mMeta.mVideoStream.mHeight = finalHeight;
                prepared = true;
                notifyOnVideoSizeChanged(finalWidth, finalHeight, 1, 1);
                notifyOnPrepared();
            });
        }, "ijk-stand-in-prepare").start();
    }

    public synchronized void start() {
        if (!prepared || playing || released) {
            return;
        }
        if (basePositionMs >= durationMs) {
            basePositionMs = 0;
        }
        playing = true;
        startedAtMs = SystemClock.uptimeMillis();
        main.removeCallbacks(completion);
        main.postDelayed(completion, durationMs - basePositionMs);
        if (!rendered) {
            rendered = true;
            main.post(() -> notifyOnInfo(3, 0));
        }
    }

    public synchronized void pause() {
        if (playing) {
            basePositionMs = getCurrentPosition();
            playing = false;
            main.removeCallbacks(completion);
        }
    }

    public synchronized void seekTo(long positionMs) {
        basePositionMs = Math.max(0, Math.min(positionMs, durationMs));
        startedAtMs = SystemClock.uptimeMillis();
        if (playing) {
            main.removeCallbacks(completion);
            main.postDelayed(completion, durationMs - basePositionMs);
        }
        main.post(this::notifyOnSeekComplete);
    }

    private synchronized void onReachedEnd() {
        if (!playing) {
            return;
        }
        playing = false;
        basePositionMs = durationMs;
        notifyOnCompletion();
    }

    public synchronized long getCurrentPosition() {
        if (!playing) {
            return basePositionMs;
        }
        return Math.min(durationMs, basePositionMs + SystemClock.uptimeMillis() - startedAtMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void stop() {
        pause();
    }

    public synchronized void release() {
        released = true;
        playing = false;
        main.removeCallbacks(completion);
        resetListeners();
    }

    public IjkMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** No network pull happens here, so there are no pull timings. */
    public pullDetect[] getPullDetectStatus() {
        return null;
    }

    // Decoder and network statistics: nothing is decoded or fetched here, so all are 0.
    public long getTcpConnectCost() { return 0; }
    public long getFindStreamInfoCost() { return 0; }
    public long getFirstVideoPacketCost() { return 0; }
    public long getFirstVideoFrameCost() { return 0; }
    public long getFirstVideoRenderCost() { return 0; }
    public long getFirstAudioPacketCost() { return 0; }
    public long getFirstAudioFrameCost() { return 0; }
    public long getFirstAudioRenderCost() { return 0; }
    public long getRecvBytes() { return 0; }
    public long getAudioRecvBytes() { return 0; }
    public long getVideoRecvBytes() { return 0; }
    public long getVideoDuration() { return durationMs; }
    public long getAudioDuration() { return durationMs; }
    public int getVideoCodecID() { return 0; }
    public int getVideoCodecLevel() { return 0; }
    public int getVideoCodecProfile() { return 0; }
    public int getAudioCodecID() { return 0; }
    public long getAudioCachedBytes() { return 0; }
    public long getAudioCachedDuration() { return 0; }
    public long getVideoCachedBytes() { return 0; }
    public long getVideoCachedDuration() { return 0; }
    public long getVideoFFPlayCost() { return 0; }
    public long getVideoMediaCodecCost() { return 0; }
}

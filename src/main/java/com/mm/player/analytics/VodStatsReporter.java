/*
 * Builds JSON playback-event reports for HTTP or HTTPS video on demand and hands them to
 * StatsClient.upload as strings. Each report method first checks the static switches, then fills
 * common keys (log type, URL, file extension, host, network type, perf stat type, optional
 * location), adds event-specific player metrics and logs the JSON through MDLog. An exception
 * while building drops that report without uploading. Only the pull-start report is uploaded
 * asynchronously through Scheduler, and only when the preloader's markCached call returns true for
 * the URI path. Location data is shared static state, written by setLocationInfo and read under
 * the class lock.
 */
package com.mm.player.analytics;

import android.net.Uri;

import com.galravan.mdlog.MDLog;
import com.mm.player.IjkMediaPreloader;
import com.mm.player.PlayerManager;
import com.mm.player.config.LocationInfo;
import com.mm.stats.StatsClient;
import com.mm.util.NetworkUtil;
import com.mm.util.thread.Scheduler;
import com.dorviria.proxy.ProxyPreload;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;

public final class VodStatsReporter {
    /**
     * Master switch, false until set; no report is built while it is false, including pull errors.
     */
    public static boolean enabled;
    /**
     * Gates the init, start and buffer reports; pull errors are still sent when it is false,
     * tagged with isStatistics 0.
     */
    public static boolean statisticsEnabled = true;
    /**
     * Guarded by the class lock through the two synchronized methods that touch it; null means no
     * location keys are added.
     */
    private static LocationInfo locationInfo;

    /**
     * Reports that a pull began, with only URL-derived fields, network type and location, since no
     * player metrics exist yet.
     */
    public static void reportPullInit(Uri uri) {
        if (!enabled || !statisticsEnabled || !isHttpUrl(uri)) {
            return;
        }
        final JSONObject uploadJson = new JSONObject();
        try {
            uploadJson.put(VodStatsKeys.PLAYER_LOG_TYPE, "vodPullInit");
            String url = uri.toString();
            uploadJson.put(VodStatsKeys.URL, url);
            String videoType = url.substring(url.lastIndexOf(".") + 1);
            uploadJson.put(VodStatsKeys.VIDEO_TYPE, videoType);
            uploadJson.put(VodStatsKeys.CDN_DOMAIN, uri.getHost());
            uploadJson.put(VodStatsKeys.NETWORK_TYPE, NetworkUtil.getNetworkType());
            uploadJson.put(VodStatsKeys.PERF_STAT_TYPE, VodStatsKeys.PERF_STAT_TYPE_RCT);
            addLocationInfo(uploadJson);
            MDLog.d("CosmosPlayer", uploadJson.toString());
        } catch (Exception e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
            return;
        }
        StatsClient.upload(uploadJson.toString());
    }

    /**
     * Reports first-frame timings, byte counts, codec details and stream stats once playback
     * starts; without a player only the URL, session, network and location keys are sent.
     */
    public static void reportPullStart(Uri uri, String sessionId, long[] stats, IjkVodMediaPlayer player) {
        if (!enabled || !statisticsEnabled || !isHttpUrl(uri)) {
            return;
        }

        final JSONObject uploadJson = new JSONObject();

        try {
            uploadJson.put(VodStatsKeys.PLAYER_LOG_TYPE, "vodPullStart");
            String url = uri.toString();
            uploadJson.put(VodStatsKeys.URL, url);
            String videoType = url.substring(url.lastIndexOf(".") + 1);
            uploadJson.put(VodStatsKeys.VIDEO_TYPE, videoType);
            uploadJson.put(VodStatsKeys.CDN_DOMAIN, uri.getHost());

            // The stats array is read only inside this block, so a null player also makes a null
            // or short stats array harmless here.
            if (player != null) {
                uploadJson.put(VodStatsKeys.TCP_CONNECT_START_LONG, player.getTcpConnectCost());
                uploadJson.put(VodStatsKeys.FIND_STREAM_INFO_COST, player.getFindStreamInfoCost());
                uploadJson.put(VodStatsKeys.FIRST_VIDEO_PACKET_COST, player.getFirstVideoPacketCost());
                uploadJson.put(VodStatsKeys.FIRST_VIDEO_FRAME_COST, player.getFirstVideoFrameCost());
                uploadJson.put(VodStatsKeys.FIRST_VIDEO_RENDER_COST, player.getFirstVideoRenderCost());
                uploadJson.put(VodStatsKeys.FIRST_AUDIO_PACKET_COST, player.getFirstAudioPacketCost());
                uploadJson.put(VodStatsKeys.FIRST_AUDIO_FRAME_COST, player.getFirstAudioFrameCost());
                uploadJson.put(VodStatsKeys.FIRST_AUDIO_RENDER_COST, player.getFirstAudioRenderCost());
                uploadJson.put(VodStatsKeys.TOTAL_RECV_BYTES, player.getRecvBytes());
                // CDN address comes from the proxy preloader, looked up by the URI path rather
                // than the full URL.
                uploadJson.put(VodStatsKeys.CDN_IP, ProxyPreload.getInstance().getCNDIPAddress(uri.getPath(), 0L));
                uploadJson.put(VodStatsKeys.AUDIO_RECV_BYTES, player.getAudioRecvBytes());
                uploadJson.put(VodStatsKeys.VIDEO_RECV_BYTES, player.getVideoRecvBytes());
                uploadJson.put(VodStatsKeys.VIDEO_DURATION, player.getVideoDuration());
                uploadJson.put(VodStatsKeys.AUDIO_DURATION, player.getAudioDuration());
                uploadJson.put(VodStatsKeys.VIDEO_CODEC_ID, player.getVideoCodecID());
                uploadJson.put(VodStatsKeys.VIDEO_CODEC_NAME, player.getMediaInfo().mVideoDecoder);
                uploadJson.put(VodStatsKeys.VIDEO_CODEC_LEVEL, player.getVideoCodecLevel());
                uploadJson.put(VodStatsKeys.VIDEO_CODEC_PROFILE, player.getVideoCodecProfile());
                uploadJson.put(VodStatsKeys.AUDIO_CODEC_ID, player.getAudioCodecID());
                uploadJson.put(VodStatsKeys.AUDIO_CODEC_NAME, player.getMediaInfo().mAudioDecoder);
                // Always sent as the string "1" whenever player metrics are present.
                uploadJson.put(VodStatsKeys.USE_PROXY, "1");
                // Indices 0 to 4 and 7 are read, so stats needs at least eight entries; a shorter
                // array throws, is caught below and drops the report.
                uploadJson.put(VodStatsKeys.AUDIO_BITRATE, stats[0]);  // 音频码率
                uploadJson.put(VodStatsKeys.VIDEO_BITRATE, stats[1]);  // 视频码率
                uploadJson.put(VodStatsKeys.WIDTH, stats[2]);  // 分辨率-宽
                uploadJson.put(VodStatsKeys.HEIGHT, stats[3]); // 分辨率-高
                uploadJson.put(VodStatsKeys.FILE_SIZE, stats[4]);
                uploadJson.put(VodStatsKeys.IS_CACHE_HIT, stats[7]);
                uploadJson.put(VodStatsKeys.VIDEO_MEDIA_CODEC_COST, player.getVideoMediaCodecCost());
                uploadJson.put(VodStatsKeys.VIDEO_FFPLAY_CODEC_COST, player.getVideoFFPlayCost());
            }

            // A null session id is sent as an empty string, so the key is always present.
            if (sessionId != null) {
                uploadJson.put(VodStatsKeys.SESSION_ID, sessionId);
            } else {
                uploadJson.put(VodStatsKeys.SESSION_ID, "");
            }

            uploadJson.put(VodStatsKeys.NETWORK_TYPE, NetworkUtil.getNetworkType());
            uploadJson.put(VodStatsKeys.PERF_STAT_TYPE, VodStatsKeys.PERF_STAT_TYPE_RCT);
            addLocationInfo(uploadJson);
        } catch (Exception e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
            return;
        }
        // Runs on the scheduler thread, outside the try above; it requires
        // PlayerManager.getProxy() to be an IjkMediaPreloader, and a failure here is not caught by
        // this method.
        Runnable mMarkCachedRunnable = new Runnable() {
            @Override
            public void run() {
                // The report is uploaded and logged only when markCached returns true for the
                // path; otherwise it is discarded.
                if (((IjkMediaPreloader) PlayerManager.getProxy()).markCached(uri.getPath())) {
                    StatsClient.upload(uploadJson.toString());
                    MDLog.d("CosmosPlayer", uploadJson.toString());
                }
            }
        };
        // Returns right away; the upload happens later, after the JSON has been fully built and
        // captured by the runnable.
        Scheduler.execute(1, mMarkCachedRunnable);
    }

    /**
     * Reports a stall in playback with current cache levels and received bytes; stats is read
     * whether or not a player is given, so it must always hold at least eight entries.
     */
    public static void reportBufferStart(Uri uri, String sessionId, long[] stats, IjkVodMediaPlayer player, boolean isSeek) {
        if (!enabled || !statisticsEnabled || !isHttpUrl(uri)) {
            return;
        }
        final JSONObject uploadJson = new JSONObject();

        try {
            uploadJson.put(VodStatsKeys.PLAYER_LOG_TYPE, "vodBufferStart");
            String url = uri.toString();
            uploadJson.put(VodStatsKeys.URL, url);
            String videoType = url.substring(url.lastIndexOf(".") + 1);
            uploadJson.put(VodStatsKeys.VIDEO_TYPE, videoType);
            uploadJson.put(VodStatsKeys.CDN_DOMAIN, uri.getHost());

            if (player != null) {
                // Cache durations and byte counts show how much buffered media was left when
                // buffering began.
                uploadJson.put(VodStatsKeys.VIDEO_CACHE_DURATION, player.getVideoCachedDuration());
                uploadJson.put(VodStatsKeys.AUDIO_CACHE_DURATION, player.getAudioCachedDuration());
                uploadJson.put(VodStatsKeys.VIDEO_CACHE_BYTES, player.getVideoCachedBytes());
                uploadJson.put(VodStatsKeys.AUDIO_CACHE_BYTES, player.getAudioCachedBytes());
                uploadJson.put(VodStatsKeys.TOTAL_RECV_BYTES, player.getRecvBytes());
                uploadJson.put(VodStatsKeys.AUDIO_RECV_BYTES, player.getAudioRecvBytes());
                uploadJson.put(VodStatsKeys.VIDEO_RECV_BYTES, player.getVideoRecvBytes());
                uploadJson.put(VodStatsKeys.VIDEO_DURATION, player.getVideoDuration());
                uploadJson.put(VodStatsKeys.AUDIO_DURATION, player.getAudioDuration());
            }
            uploadJson.put(VodStatsKeys.AUDIO_BITRATE, stats[0]);  // 音频码率
            uploadJson.put(VodStatsKeys.VIDEO_BITRATE, stats[1]);  // 视频码率
            uploadJson.put(VodStatsKeys.WIDTH, stats[2]);  // 分辨率-宽
            uploadJson.put(VodStatsKeys.HEIGHT, stats[3]); // 分辨率-高
            uploadJson.put(VodStatsKeys.FILE_SIZE, stats[4]);
            uploadJson.put(VodStatsKeys.IS_CACHE_HIT, stats[7]);

            if (sessionId != null) {
                uploadJson.put(VodStatsKeys.SESSION_ID, sessionId);
            } else {
                uploadJson.put(VodStatsKeys.SESSION_ID, "");
            }

            uploadJson.put(VodStatsKeys.NETWORK_TYPE, NetworkUtil.getNetworkType());
            // Tells seek-triggered buffering apart from stalls during normal playback.
            uploadJson.put(VodStatsKeys.IS_SEEK, isSeek);
            uploadJson.put(VodStatsKeys.PERF_STAT_TYPE, VodStatsKeys.PERF_STAT_TYPE_RCT);
            addLocationInfo(uploadJson);
            MDLog.d("CosmosPlayer", uploadJson.toString());
        } catch (Exception e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
            return;
        }
        StatsClient.upload(uploadJson.toString());
    }

    /**
     * Reports the end of a stall with the same fields as reportBufferStart plus how long it
     * lasted.
     */
    public static void reportBufferStop(Uri uri, String sessionId, long[] stats, IjkVodMediaPlayer player, boolean isSeek, long bufferingStartTime) {
        if (!enabled || !statisticsEnabled || !isHttpUrl(uri)) {
            return;
        }
        final JSONObject uploadJson = new JSONObject();

        try {
            uploadJson.put(VodStatsKeys.PLAYER_LOG_TYPE, "vodBufferStop");
            String url = uri.toString();
            uploadJson.put(VodStatsKeys.URL, url);
            String videoType = url.substring(url.lastIndexOf(".") + 1);
            uploadJson.put(VodStatsKeys.VIDEO_TYPE, videoType);
            uploadJson.put(VodStatsKeys.CDN_DOMAIN, uri.getHost());
            if (player != null) {
                uploadJson.put(VodStatsKeys.VIDEO_CACHE_DURATION, player.getVideoCachedDuration());
                uploadJson.put(VodStatsKeys.AUDIO_CACHE_DURATION, player.getAudioCachedDuration());
                uploadJson.put(VodStatsKeys.VIDEO_CACHE_BYTES, player.getVideoCachedBytes());
                uploadJson.put(VodStatsKeys.AUDIO_CACHE_BYTES, player.getAudioCachedBytes());
                uploadJson.put(VodStatsKeys.TOTAL_RECV_BYTES, player.getRecvBytes());
                uploadJson.put(VodStatsKeys.AUDIO_RECV_BYTES, player.getAudioRecvBytes());
                uploadJson.put(VodStatsKeys.VIDEO_RECV_BYTES, player.getVideoRecvBytes());
                uploadJson.put(VodStatsKeys.VIDEO_DURATION, player.getVideoDuration());
                uploadJson.put(VodStatsKeys.AUDIO_DURATION, player.getAudioDuration());
                // bufferingStartTime must come from System.currentTimeMillis; for example, a start
                // of 1000 with a current time of 3500 gives 2500 ms, and it is written only when a
                // player is given.
                uploadJson.put(VodStatsKeys.BUFFERING_DURATION, (System.currentTimeMillis() - bufferingStartTime));
            }
            uploadJson.put(VodStatsKeys.AUDIO_BITRATE, stats[0]);  // 音频码率
            uploadJson.put(VodStatsKeys.VIDEO_BITRATE, stats[1]);  // 视频码率
            uploadJson.put(VodStatsKeys.WIDTH, stats[2]);  // 分辨率-宽
            uploadJson.put(VodStatsKeys.HEIGHT, stats[3]); // 分辨率-高
            uploadJson.put(VodStatsKeys.FILE_SIZE, stats[4]);
            uploadJson.put(VodStatsKeys.IS_CACHE_HIT, stats[7]);

            if (sessionId != null) {
                uploadJson.put(VodStatsKeys.SESSION_ID, sessionId);
            } else {
                uploadJson.put(VodStatsKeys.SESSION_ID, "");
            }
            uploadJson.put(VodStatsKeys.NETWORK_TYPE, NetworkUtil.getNetworkType());
            uploadJson.put(VodStatsKeys.IS_SEEK, isSeek);
            uploadJson.put(VodStatsKeys.PERF_STAT_TYPE, VodStatsKeys.PERF_STAT_TYPE_RCT);
            addLocationInfo(uploadJson);
            MDLog.d("CosmosPlayer", uploadJson.toString());
        } catch (Exception e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
            return;
        }
        StatsClient.upload(uploadJson.toString());
    }

    /**
     * Unlike the other reports, it skips the HTTP scheme check and ignores statisticsEnabled for
     * gating, so any non-null URI is reported whenever enabled is true.
     */
    public static void reportPullError(Uri uri, boolean isFirstFrameRendered, int errorCode, int extraCode, String errInfo) {
        if (uri == null) {
            return;
        }
        try {
            if (enabled) {
                JSONObject uploadJson = new JSONObject();
                uploadJson.put(VodStatsKeys.PLAYER_LOG_TYPE, "vodPullError");
                String url = uri.toString();
                uploadJson.put(VodStatsKeys.URL, url);
                String videoType = url.substring(url.lastIndexOf(".") + 1);
                uploadJson.put(VodStatsKeys.VIDEO_TYPE, videoType);
                uploadJson.put(VodStatsKeys.CDN_DOMAIN, uri.getHost());
                uploadJson.put(VodStatsKeys.NETWORK_TYPE, NetworkUtil.getNetworkType());
                uploadJson.put(VodStatsKeys.ERROR_CODE, errorCode);
                uploadJson.put(VodStatsKeys.EXTRA_CODE, extraCode);
                uploadJson.put(VodStatsKeys.ERROR_INFO, errInfo);
                uploadJson.put(VodStatsKeys.IS_FIRST_VIDEO_RENDERED, isFirstFrameRendered);
                uploadJson.put(VodStatsKeys.PERF_STAT_TYPE, VodStatsKeys.PERF_STAT_TYPE_RCT);
                // Marks the report instead of suppressing it, so errors stay visible while other
                // statistics are off.
                if (!statisticsEnabled) {
                    uploadJson.put(VodStatsKeys.IS_STATISTICS, 0);
                }
                addLocationInfo(uploadJson);
                MDLog.d("CosmosPlayer", uploadJson.toString());
                // Upload is inside the try here, so an exception thrown by the upload is logged
                // rather than propagated.
                StatsClient.upload(uploadJson.toString());
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
        }
    }

    /**
     * Accepts only http and https in any letter case; a null URI or a URI without a scheme yields
     * false.
     */
    private static boolean isHttpUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Holds the class lock so the read of locationInfo cannot interleave with setLocationInfo;
     * with org.json, a null field value removes that key rather than adding it.
     */
    private static synchronized void addLocationInfo(JSONObject uploadJson) throws JSONException {
        if (locationInfo != null) {
            uploadJson.put(VodStatsKeys.CITY, locationInfo.city);
            uploadJson.put(VodStatsKeys.IP, locationInfo.ip);
            uploadJson.put(VodStatsKeys.ISP, locationInfo.isp);
            uploadJson.put(VodStatsKeys.PROVINCE, locationInfo.province);
        }
    }

    /**
     * Passing null stops location keys from being added to later reports.
     */
    public static synchronized void setLocationInfo(LocationInfo info) {
        locationInfo = info;
    }
}

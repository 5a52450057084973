/*
 * Holds the JSON key names that VodStatsReporter writes into each player report, plus the numeric
 * perf-stat type value sent with every report.
 */
package com.mm.player.analytics;

/**
 * The public keys are reachable from outside the package; the package-private ones at the end are
 * read only by the pull-error report.
 */
final class VodStatsKeys {
    //PERF_STAT_TYPE_RCT
    public static final int PERF_STAT_TYPE_RCT = 9;
    public static final String PLAYER_LOG_TYPE = "player_log_type";
    public static final String URL = "url";
    public static final String VIDEO_TYPE = "videoType";
    public static final String CDN_DOMAIN = "cdn_domain";
    /**
     * Despite the constant name, the key text says cost, and reportPullStart pairs it with
     * getTcpConnectCost.
     */
    public static final String TCP_CONNECT_START_LONG = "tcp_connect_cost_long";
    public static final String FIND_STREAM_INFO_COST = "find_stream_info_cost";
    public static final String FIRST_VIDEO_PACKET_COST = "first_video_packet_cost";
    public static final String FIRST_VIDEO_FRAME_COST = "first_video_frame_cost";
    public static final String FIRST_VIDEO_RENDER_COST = "first_video_render_cost";
    public static final String FIRST_AUDIO_PACKET_COST = "first_audio_packet_cost";
    public static final String FIRST_AUDIO_FRAME_COST = "first_audio_frame_cost";
    public static final String FIRST_AUDIO_RENDER_COST = "first_audio_render_cost";
    public static final String TOTAL_RECV_BYTES = "total_recv_bytes";
    public static final String CDN_IP = "cdn_ip";
    public static final String AUDIO_RECV_BYTES = "audio_recv_bytes";
    public static final String VIDEO_RECV_BYTES = "video_recv_bytes";
    public static final String VIDEO_DURATION = "video_duration";
    public static final String AUDIO_DURATION = "audio_duration";
    public static final String VIDEO_CODEC_ID = "video_codec_id";
    public static final String VIDEO_CODEC_NAME = "video_codec_name";
    public static final String VIDEO_CODEC_LEVEL = "video_codec_level";
    public static final String VIDEO_CODEC_PROFILE = "video_codec_profile";
    public static final String AUDIO_CODEC_ID = "audio_codec_id";
    public static final String AUDIO_CODEC_NAME = "audio_codec_name";
    public static final String USE_PROXY = "use_proxy";
    public static final String VIDEO_CACHE_DURATION = "video_cache_duration";
    public static final String AUDIO_CACHE_DURATION = "audio_cache_duration";
    public static final String VIDEO_CACHE_BYTES = "video_cache_bytes";
    public static final String AUDIO_CACHE_BYTES = "audio_cache_bytes";
    public static final String SESSION_ID = "session_id";
    public static final String NETWORK_TYPE = "network_type";
    /**
     * Written only by the buffer start and stop reports, from their isSeek argument.
     */
    public static final String IS_SEEK = "is_seeking";
    /**
     * Every report method sets this key to PERF_STAT_TYPE_RCT.
     */
    public static final String PERF_STAT_TYPE = "perfStatType";
    /**
     * CITY, IP, ISP and PROVINCE are added together by addLocationInfo, and only after a
     * LocationInfo has been set.
     */
    public static final String CITY = "city";
    public static final String IP = "ip";
    public static final String ISP = "isp";
    public static final String PROVINCE = "province";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String AUDIO_BITRATE = "audio_bitrate";
    public static final String VIDEO_BITRATE = "video_bitrate";
    public static final String FILE_SIZE = "file_size";
    /**
     * Filled from stats[7], so callers must pass a stats array of at least eight entries when this
     * key is written.
     */
    public static final String IS_CACHE_HIT = "is_cache_hit";
    public static final String VIDEO_MEDIA_CODEC_COST = "video_media_codec_cost";
    public static final String VIDEO_FFPLAY_CODEC_COST = "video_ffplay_codec_cost";
    /**
     * Milliseconds between the caller's buffering start time and System.currentTimeMillis at
     * report time, sent only by reportBufferStop.
     */
    public static final String BUFFERING_DURATION = "buffering_duration";
    static final String ERROR_CODE = "error_code";
    static final String EXTRA_CODE = "extra_code";
    static final String ERROR_INFO = "error_info";
    static final String IS_FIRST_VIDEO_RENDERED = "is_first_video_rendered";
    /**
     * Added with value 0 only when statistics are switched off, so the pull-error report still
     * goes out but is marked.
     */
    static final String IS_STATISTICS = "isStatistics";

}

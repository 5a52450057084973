package com.mm.player.config;

import org.json.JSONObject;

/**
 * The player settings the server sends (as JSON, cached by PlayerManager). parse keeps the
 * defaults for what a string does not give, and all of them for an empty or broken string.
 */
public class RemoteConfig {
    public int preloadDuration = 3000;
    public int preloadSizeKb = 512;
    public String proxyInitOption = "";
    public String proxyInitExtra = "";
    private boolean stats;
    private boolean mediaCodec;
    private boolean cacheDuration;
    private boolean hardwareDecode;

    public void parse(String config) {
        if (config == null || config.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            preloadDuration = json.optInt("preload_duration", preloadDuration);
            preloadSizeKb = json.optInt("preload_size", preloadSizeKb);
            proxyInitOption = json.optString("proxy_init_option", proxyInitOption);
            proxyInitExtra = json.optString("proxy_init_extra", proxyInitExtra);
            stats = json.optInt("stats", stats ? 1 : 0) == 1;
            mediaCodec = json.optInt("mediacodec", mediaCodec ? 1 : 0) == 1;
            cacheDuration = json.optInt("cache_duration", cacheDuration ? 1 : 0) == 1;
            hardwareDecode = json.optInt("hw_decode", hardwareDecode ? 1 : 0) == 1;
        } catch (Exception ignored) {
            // a broken config keeps what was set before
        }
    }

    public boolean getStatsConfig() {
        return stats;
    }

    public boolean isMediaCodecEnabled() {
        return mediaCodec;
    }

    public boolean isCacheDurationEnabled() {
        return cacheDuration;
    }

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }
}

/*
 * Queues video playback events through StatisticsReporter.log, so they go out with the next
 * flushEvents() batch. Each event carries clip_id plus, where given, a count or a duration in
 * seconds (app_pause durations are milliseconds).
 */
package com.tellavo.zao.util;

import com.google.gson.JsonObject;

/** Video playback statistics, queued with the other client actions of {@link StatisticsReporter}. */
public class VideoStatUtil {

    public static void logEffectiveView(String clipId) {
        StatisticsReporter.log("video_effective_view", params(clipId));
    }

    public static void logPlayCount(String clipId, int count) {
        JsonObject params = params(clipId);
        params.addProperty("count", count);
        StatisticsReporter.log("video_play_count", params);
    }

    public static void logPlayDuration(String clipId, long seconds) {
        JsonObject params = params(clipId);
        params.addProperty("duration", seconds);
        StatisticsReporter.log("video_play_duration", params);
    }

    /**
     * Returns a fresh object on each call, so callers can add their own fields.
     */
    private static JsonObject params(String clipId) {
        JsonObject params = new JsonObject();
        params.addProperty("clip_id", clipId);
        return params;
    }
}

/*
 * Collects client action events in a static in-memory JSON array and uploads them in one request.
 * Each public log method builds a params object and hands it to log(), which stamps the action
 * name and current time and appends under the class lock. flushEvents() swaps the array for an
 * empty one under the same lock, then sends the old one on the io scheduler. init() resets the
 * queue and the resume clock, and onResume() and onPause() bracket a foreground span whose length
 * is sent with app_pause.
 */
package com.tellavo.zao.util;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.LogApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.schedulers.Schedulers;

/**
 * Client action log: events are queued in memory and sent to /v1/log/client/action as one JSON
 * array when the app goes to the background (flushEvents).
 */
public final class StatisticsReporter {
    private static final String TAG = "ZAO-STATISTIC";
    private static JsonArray pending = new JsonArray();
    /**
     * Wall-clock time of the last init() or onResume(); onPause() reports the milliseconds since
     * it.
     */
    private static long resumedAt;

    private StatisticsReporter() {
    }

    public static synchronized void init() {
        pending = new JsonArray();
        resumedAt = System.currentTimeMillis();
    }

    public static void onResume() {
        resumedAt = System.currentTimeMillis();
        log("app_resume", null);
    }

    public static void onPause() {
        JsonObject params = new JsonObject();
        params.addProperty("duration", System.currentTimeMillis() - resumedAt);
        log("app_pause", params);
    }

    public static void logAlbumEndPlay(String clipId) {
        log("album_end_play", clipParams(clipId));
    }

    public static void logAlbumEffectiveView(String clipId) {
        log("album_effective_view", clipParams(clipId));
    }

    public static void logHoverClipThumbnail(String clipId) {
        log("hover_clip_thumbnail", clipParams(clipId));
    }

    public static void logPlayerError(String url, int what, int extra, String desc) {
        JsonObject params = new JsonObject();
        params.addProperty("url", url);
        params.addProperty("what", what);
        params.addProperty("extra", extra);
        params.addProperty("desc", desc);
        log("player_error", params);
    }

    public static void logResponseParseError(String api, String error) {
        JsonObject params = new JsonObject();
        params.addProperty("api", api);
        params.addProperty("error", error);
        log("response_parse_error", params);
    }

    /**
     * Sends the queued events, if any; they are dropped from the queue once handed to the request.
     */
    public static void flushEvents() {
        final JsonArray logs;
        synchronized (StatisticsReporter.class) {
            if (pending.size() == 0) {
                return;
            }
            // The swap happens inside the lock, so events logged while the request is in flight
            // land in the new array instead of the batch being sent.
            logs = pending;
            pending = new JsonArray();
        }
        // A failed request is only logged; the swapped-out events are not put back.
        ApiClient.createService(LogApi.class).sendActionLogs(logs.toString())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        (ApiResult<JsonElement> result) -> MDLog.i(TAG, "sent %d events", logs.size()),
                        (Throwable t) -> MDLog.printErrStackTrace(TAG, t));
    }

    private static JsonObject clipParams(String clipId) {
        JsonObject params = new JsonObject();
        params.addProperty("clip_id", clipId);
        return params;
    }

    /**
     * Package-private so VideoStatUtil can queue its events here. An event looks like
     * {"action":"album_end_play","time":<ms>,"params":{"clip_id":"c1"}}; with null params the
     * params key is left out.
     */
    static synchronized void log(String action, JsonObject params) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action);
        event.addProperty("time", System.currentTimeMillis());
        if (params != null) {
            event.add("params", params);
        }
        pending.add(event);
    }
}

/*
 * One tracking record: layer, service and method name the event, and code, msg, params, result,
 * verifyToken, timestamps and up to ten positional tags carry its details. The static factories
 * build the common records; each sets layer "sdk" and differs in service, method and which
 * free-text fields it fills. Result objects are stored as text from JsonUtils.toJson, and where a
 * success flag is given, code is 0 for success and -1 for failure.
 */
package com.alibaba.security.track.model;

import com.alibaba.security.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackEvent implements Serializable {

    @com.alibaba.a.a.b_2(b = "layer")
    private String layer;
    @com.alibaba.a.a.b_2(b = "service")
    private String service;
    @com.alibaba.a.a.b_2(b = "method")
    private String method;
    @com.alibaba.a.a.b_2(b = "code")
    private int code = 0;
    @com.alibaba.a.a.b_2(b = "msg")
    private String msg;
    @com.alibaba.a.a.b_2(b = "params")
    private String params;
    @com.alibaba.a.a.b_2(b = "result")
    private String result;
    @com.alibaba.a.a.b_2(b = "verifyToken")
    private String verifyToken;
    @com.alibaba.a.a.b_2(b = "ts")
    private long timestamp = System.currentTimeMillis();
    @com.alibaba.a.a.b_2(b = "rt")
    private long responseTime = 0;
    @com.alibaba.a.a.b_2(b = "tags")
    private List<String> tags;

    public TrackEvent() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /**
     * set replaces the entry at the given position: the list keeps its ten entries. For
     * example, addTagAt0 after ensureTags leaves 10 entries with the new tag first.
     */
    public void addTagAt0(String tag) {
        ensureTags();
        tags.set(0, tag);
    }

    public void addTagAt1(String tag) {
        // Same fixed-slot rule as addTagAt0: writes slot 1 and leaves the other nine entries
        // untouched.
        ensureTags();
        tags.set(1, tag);
    }

    public void addTagAt2(String tag) {
        ensureTags();
        tags.set(2, tag);
    }

    /**
     * Indexes 8 and 9 are only valid because ensureTags first fills ten slots; other tags keep
     * their positions.
     */
    public void addTagAt8(String tag) {
        ensureTags();
        tags.set(8, tag);
    }

    public void addTagAt9(String tag) {
        // Slot 9 is the last one; no setter exists for slots 3 to 7, so they stay empty strings.
        ensureTags();
        tags.set(9, tag);
    }

    /**
     * Tags start as ten empty strings so that positions 0 to 9 exist before any tag is set.
     */
    private void ensureTags() {
        if (tags == null) {
            // Capacity 10 is only a sizing hint; the addAll of ten empty strings is what gives the
            // list size 10.
            tags = new ArrayList<>(10);
            String[] temp = new String[]{"", "", "", "", "", "", "", "", "", ""};
            tags.addAll(Arrays.asList(temp));
        }
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public static TrackEvent biometricsStart() {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setLayer("sdk");
        trackEvent.setService("biometrics");
        trackEvent.setMethod("start");
        return trackEvent;
    }

    public static TrackEvent biometricsAlgoStart() {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setLayer("sdk");
        trackEvent.setService("biometrics");
        trackEvent.setMethod("algoStart");
        return trackEvent;
    }

    public static TrackEvent biometricsException(int action, String message) {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setLayer("sdk");
        trackEvent.setService("biometrics");
        trackEvent.setMethod("exception");
        // The action number is stored as text in tag slot 0; action 3 gives tags "3" followed by
        // nine empty strings.
        trackEvent.addTagAt0(String.valueOf(action));
        trackEvent.setMsg(message);
        return trackEvent;
    }

    public static TrackEvent biometricsGuidePage(String panels) {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setLayer("sdk");
        trackEvent.setService("biometrics");
        trackEvent.setMethod("guidePage");
        // panels is stored in params as given.
        trackEvent.setParams(panels);
        return trackEvent;
    }

    public static TrackEvent biometricsColorful() {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setLayer("sdk");
        trackEvent.setService("biometrics");
        trackEvent.setMethod("colorfulBio");
        return trackEvent;
    }

    public static TrackEvent biometricsUploadStart() {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setLayer("sdk");
        trackEvent.setService("biometrics");
        trackEvent.setMethod("uploadStart");
        return trackEvent;
    }

    public static TrackEvent biometricsUploadFinish(VerifyResult2 result, boolean success) {
        TrackEvent event = new TrackEvent();
        event.setLayer("sdk");
        event.setService("biometrics");
        event.setMethod("uploadFinish");
        // The result object is stored as text, and success maps to code 0, failure to -1.
        event.setResult(JsonUtils.toJson(result));
        event.setCode(success ? 0 : -1);
        return event;
    }

    public static TrackEvent takePhotoStart() {
        TrackEvent event = new TrackEvent();
        event.setLayer("sdk");
        event.setService("takePhoto");
        event.setMethod("start");
        return event;
    }

    public static TrackEvent takePhotoFinish(VerifyResult2 result, boolean success) {
        TrackEvent event = new TrackEvent();
        event.setLayer("sdk");
        event.setService("takePhoto");
        event.setMethod("finish");
        event.setResult(JsonUtils.toJson(result));
        event.setCode(success ? 0 : -1);
        return event;
    }

    /**
     * Unlike takePhotoFinish there is no success flag, so code keeps its default 0.
     */
    public static TrackEvent takePhotoUploadFinish(VerifyResult2 result) {
        TrackEvent event = new TrackEvent();
        event.setLayer("sdk");
        event.setService("takePhoto");
        event.setMethod("uploadFinish");
        event.setResult(JsonUtils.toJson(result));
        return event;
    }

    /**
     * Reuses the generic fields: url goes to msg, isCached to params and resourceSize to result.
     */
    public static TrackEvent webviewLoad(String url, String isCached, String resourceSize) {
        TrackEvent event = new TrackEvent();
        event.layer = "sdk";
        event.service = "webview";
        event.method = "load";
        event.msg = url;
        event.params = isCached;
        event.result = resourceSize;
        return event;
    }

    public static TrackEvent webviewEnter() {
        TrackEvent event = new TrackEvent();
        event.layer = "sdk";
        event.service = "webview";
        event.method = "enter";
        return event;
    }

    public static TrackEvent webviewExit() {
        TrackEvent event = new TrackEvent();
        event.layer = "sdk";
        event.service = "webview";
        event.method = "exit";
        return event;
    }

    /**
     * tag goes to msg, level to params and message to result, under service and method
     * "exception".
     */
    public static TrackEvent exception(String tag, String level, String message) {
        TrackEvent event = new TrackEvent();
        event.layer = "sdk";
        event.service = "exception";
        event.method = "exception";
        event.msg = tag;
        event.params = level;
        event.result = message;
        return event;
    }

    /**
     * Same service and method as exception(), but params and result are empty strings rather than
     * left null.
     */
    public static TrackEvent exceptionMessage(String message) {
        TrackEvent event = new TrackEvent();
        event.layer = "sdk";
        event.service = "exception";
        event.method = "exception";
        event.msg = message;
        event.params = "";
        event.result = "";
        return event;
    }

    /**
     * The sound state travels in params, with msg and result set to empty strings.
     */
    public static TrackEvent soundSwitch(String soundOn) {
        TrackEvent event = new TrackEvent();
        event.layer = "sdk";
        event.service = "biometrics";
        event.method = "soundSwitch";
        event.msg = "";
        event.params = soundOn;
        event.result = "";
        return event;
    }
}

/*
 * Stand-in for GrowingIO's GrowingIO entry point (analytics SDK, not served by Maven Central): accepts the
 * app's calls and sends nothing.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setUserId(String userId) {
        return this;
    }

    public GrowingIO clearUserId() {
        return this;
    }

    public GrowingIO setPeopleVariable(String key, Object value) {
        return this;
    }

    public void track(String event) {
    }

    public void track(String event, JSONObject variables) {
    }
}

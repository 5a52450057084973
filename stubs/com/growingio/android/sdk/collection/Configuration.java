/*
 * Stand-in for GrowingIO's Configuration (analytics SDK, not served by Maven Central).
 */
package com.growingio.android.sdk.collection;

public class Configuration {
    public Configuration setDebugMode(boolean debugMode) {
        return this;
    }

    public Configuration setTrackWebView(boolean trackWebView) {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }
}

package com.tellavo.zao.host;

/** Starts the backend stand-in on this machine once and points the app's base-URL setting at it. */
public final class Backend {
    private static int port;

    private Backend() {
    }

    public static synchronized int start() {
        if (port == 0) {
            port = com.tellavo.zao.backend.BackendServer.start(0);
            System.setProperty("zao.base_url", "http://127.0.0.1:" + port + "/");
        }
        return port;
    }
}

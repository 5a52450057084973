/*
 * Stand-in for Tinker's Tinker (hot patching SDK, not served by Maven Central). No patch is ever
 * applied on this host, so isTinkerLoaded() is always false.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {
    private static final Tinker INSTANCE = new Tinker();

    public static Tinker with(Context context) {
        return INSTANCE;
    }

    public boolean isTinkerLoaded() {
        return false;
    }
}

/*
 * Stand-in for Tinker's TinkerServiceInternals (hot patching SDK, not served by Maven Central). The stand-in
 * runs no separate patch process, so there is nothing to kill.
 */
package com.tencent.tinker.lib.util;

import android.content.Context;

public class TinkerServiceInternals {
    public static void killTinkerPatchServiceProcess(Context context) {
    }
}

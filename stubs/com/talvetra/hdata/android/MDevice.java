/*
 * Stand-in for the device-data SDK's MDevice (device fingerprint collection, not served by Maven
 * Central). Nothing is collected or sent.
 */
package com.talvetra.hdata.android;

import android.content.Context;

public class MDevice {
    public static void collect(Context context, String policy, String userId, String nickName,
                               String channel, String userAgent, String app) {
    }
}

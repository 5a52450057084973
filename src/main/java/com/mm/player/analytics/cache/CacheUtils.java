/*
 * Shared charset and a null-tolerant close for the player's analytics cache code.
 */
package com.mm.player.analytics.cache;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CacheUtils {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private CacheUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // An exception from close is swallowed, so a cleanup call does not hide the error
                // that led to it.
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}

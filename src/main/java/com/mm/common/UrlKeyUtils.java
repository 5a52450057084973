package com.mm.common;

import java.security.MessageDigest;

public final class UrlKeyUtils {

    private UrlKeyUtils() {
    }

    /** A file-name-safe key for a URL: the hex MD5 of it. */
    public static String toKey(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}

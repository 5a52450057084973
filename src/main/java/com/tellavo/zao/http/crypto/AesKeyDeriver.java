package com.tellavo.zao.http.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a text into key material: {@link #derive} gives the lower-case hex MD5 of its UTF-8 bytes
 * (32 characters, also usable as a file name); {@link #deriveKey} gives its first 16 characters, an
 * AES-128 key.
 */
public class AesKeyDeriver {
    public static String derive(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String deriveKey(String input) {
        return derive(input).substring(0, 16);
    }
}

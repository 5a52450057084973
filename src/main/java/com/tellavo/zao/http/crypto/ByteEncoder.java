package com.tellavo.zao.http.crypto;

import android.util.Base64;

/**
 * Encodes cipher bytes as one line of standard Base64.
 */
public class ByteEncoder {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

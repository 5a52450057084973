/*
 * Streams a file through SHA-1 in 8 KB chunks and renders the 20-byte digest as 40 lower-case hex
 * characters.
 */
package com.tellavo.zao.hotfix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * SHA-1 of a file, as lower-case hex; "" when the file cannot be read.
 */
public class SHA1 {
    public static String computeSha1(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask turns each byte into 0 to 255, so %02x yields two digits, e.g. -1
                // becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a missing file, yields "" instead of an exception.
            return "";
        }
    }
}

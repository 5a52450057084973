/*
 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Null or
 * empty input gives an empty string, and null is returned if MD5 is unavailable.
 */
package com.tellavo.zao.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = toHexString(bytes);
            // toHexString emits uppercase digits, so this step sets the final case.
            return result.toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Each byte becomes two digits, high nibble first; masking with 0xf0 before the unsigned shift
     * keeps the sign bits of a negative byte out, so 0xAB gives A then B.
     */
    private static String toHexString(byte[] b) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            sb.append(HEX_DIGITS[(aB & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[aB & 0x0f]);
        }
        return sb.toString();
    }
}

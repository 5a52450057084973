/*
 * Returns the leading character of a name by decoding only the first one or two bytes of its
 * encoded form. It falls back to the whole name when the encoding is shorter than two bytes or the
 * encoding fails.
 */
package com.tellavo.zao.util.text;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;

import java.io.UnsupportedEncodingException;

//获取首字
public class FirstWordUtil {
    public static String getFirstWord(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        String firstword = null;
        try {
            byte[] bytes = name.getBytes("");
            if (bytes.length < 2)
                return name;
            int num = 0;
            // Bytes with the high bit set are negative in Java; when both of the first two bytes
            // are negative they are decoded together, otherwise only the first byte is decoded.
            for (int i = 0; i < 2; i++) {
                if (bytes[i] < 0) {
                    num++;
                }
            }
            if (num == 0) {
                firstword = new String(bytes, 0, 1, "");
            } else if (num % 2 == 0) {
                firstword = new String(bytes, 0, 2, "");
            } else {
                firstword = new String(bytes, 0, 1, "");
            }
        } catch (UnsupportedEncodingException e) {
            MDLog.e("", "---->>getFirstWord: " + e);
            firstword = name;
        }
        return firstword;
    }
}

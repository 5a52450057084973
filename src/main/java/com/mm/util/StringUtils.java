/*
 * Forwards to StringUtils2, so its null and whitespace rules hold here too.
 */
package com.mm.util;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return StringUtils2.isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtils2.isBlank(s);
    }
}

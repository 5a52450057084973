/*
 * Null-tolerant text checks, where null counts as both empty and blank.
 */
package com.mm.util;

public class StringUtils2 {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        // An empty string skips the loop and counts as blank; whitespace means
        // Character.isWhitespace, so a space and a tab are blank but a no-break space is not.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when the text is non-empty and made of digits only. */
    public static boolean isInNumbers(CharSequence s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Only ASCII 0 to 9 pass, so "-1" and "1.5" give false.
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}

package com.tellavo.zao.util.text;

/** Collapsed form of a multi-line intro: its first line, followed by "…" when more lines follow. */
public class TextEllipsizer {

    public static String ellipsize(String text) {
        if (text == null) {
            return "";
        }
        int newline = text.indexOf('\n');
        return newline < 0 ? text : text.substring(0, newline) + "…";
    }
}

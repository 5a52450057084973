/*
 * Replaces {key} placeholders in a text with styled values and returns a SpannableStringBuilder.
 * Keys are handled in the map's iteration order, and each key is scanned left to right; formatText
 * is the same call.
 */
package com.tellavo.zao.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.Map;

/**
 * Fills a clip's statistics line: each "{key}" in the text becomes the value of that key, drawn at
 * sizeSp in color (and bold when asked). Keys without a value stay as written.
 */
public class StatisticsTextUtil {

    public static CharSequence format(String text, Map<String, String> values, int sizeSp, int color, boolean bold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (values == null) {
            return builder;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String placeholder = "{" + entry.getKey() + "}";
            String value = entry.getValue() == null ? "" : entry.getValue();
            int start = 0;
            // Searching resumes at the end of the inserted value, so a value that contains its own
            // placeholder is not replaced again and the loop ends. Example: "{n} views" with n=12
            // becomes "12 views", with spans on 0..2.
            while ((start = builder.toString().indexOf(placeholder, start)) >= 0) {
                builder.replace(start, start + placeholder.length(), value);
                int end = start + value.length();
                // The true flag makes sizeSp a density-independent (dp) size; an empty value gives
                // zero-length spans.
                builder.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = end;
            }
        }
        return builder;
    }

    public static CharSequence formatText(String text, Map<String, String> values, int sizeSp, int color, boolean bold) {
        return format(text, values, sizeSp, color, bold);
    }
}

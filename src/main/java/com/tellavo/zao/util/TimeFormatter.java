/*
 * Treats the input as seconds and returns a Chinese estimate: whole minutes from 60 up, otherwise
 * seconds floored at 1, so 125 gives 2 minutes and 0 gives 1 second.
 */
package com.tellavo.zao.util;

public class TimeFormatter {

    public static String formatRemainingTime(int remaining) {
        int seconds = remaining % 60;
        int minutes = remaining / 60;
        if (minutes > 0) {
            return String.format("预计需要%d分钟", minutes);
        } else {
            if (seconds <= 0) {
                seconds = 1;
            }
            return String.format("预计需要%d秒", seconds);
        }
    }

}

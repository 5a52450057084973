/*
 * Formats milliseconds as zero-padded minutes and seconds with no hour field. For example, 125000
 * ms gives "02:05" and 3725000 ms gives "62:05".
 */
package com.tellavo.zao.video.media;

public class TimeFormatter {
  public static String formatDuration(long durationMs) {
    long seconds = durationMs / 1000;
    long minutes = seconds / 60;
    seconds = seconds % 60;
    return padTwoDigits(minutes) + ":"
        + padTwoDigits(seconds);
  }

  private static String padTwoDigits(long number) {
    return (number <= 9) ? ("0" + number) : ("" + number);
  }
}

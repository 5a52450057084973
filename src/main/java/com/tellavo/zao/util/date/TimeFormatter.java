/*
 * Turns epoch timestamps into display text for relative ages and chat messages. formatRelativeTime
 * accepts seconds or milliseconds as a numeric string and returns a day, hour or minute count for
 * recent times, or a formatted date for older ones. formatChatTime picks a pattern from the hour
 * of day and from how far the message lies from the current calendar date. It then hands off to
 * formatTime, formatWithPattern or formatDateTime, each of which builds a fresh SimpleDateFormat
 * per call, so no formatter instance is shared between threads.
 */
package com.tellavo.zao.util.date;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {


    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6; formatChatTime never reads index 0 because Sunday takes the date-pattern branch.
     */
    static String[] weekNames = {
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    public static String formatRelativeTime(String ms){

        String time = "";
        // Values from 10^9 up to but not including 10^12 are taken as seconds and scaled to
        // milliseconds by appending three zeros, e.g. "1234567890" becomes "1234567890000";
        // Long.valueOf throws NumberFormatException on non-numeric input.
        if(Long.valueOf(ms)/Long.valueOf("1000000000000")<1 && Long.valueOf(ms)/Long.valueOf("1000000000")>=1){
            time = ms+"000";
        }else{
            time = ms;
        }
        Timestamp ti = new Timestamp(Long.valueOf(time));
        Timestamp nowtime = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("");
        long difftime = nowtime.getTime()-ti.getTime();
        long days = difftime/(1000*60*60*24);
        // Future timestamps give a negative difference, land in this branch and end at the last
        // return, since no day, hour or minute count reaches 1.
        if(days<3){
            if(days<=2&&days>=1){
                return days+"";
            }
            // Reached only for differences under one day; e.g. 90 minutes gives days 0 and hours
            // 1, so the result starts with 1.
            long hours = difftime/(1000*60*60);
            if(hours>=1){
                return hours+"";
            }
            long min = difftime/(1000*60);
            if(min>=1){
                return min+"";
            }
            return "";
        }else{

            return sdf.format(ti);
        }
    }

    public static String formatChatTime(long timeInMillis) {
        String pattern = "";
        if (timeInMillis <= 0) {
            return pattern;
        }

        Calendar rightNow = Calendar.getInstance();
        Calendar msgCalendar = Calendar.getInstance();
        msgCalendar.setTimeInMillis(timeInMillis);

        String datePattern = "";
        String time = "";
        int msgHour = msgCalendar.get(Calendar.HOUR_OF_DAY);
        // Every hour from 0 to 23 falls in exactly one bucket: 0–5, 6–11, 12, 13–17 or 18–23.
        if (msgHour >= 0 && msgHour < 6) {
            pattern = "";
        } else if (msgHour >= 6 && msgHour < 12) {
            pattern = "";
        } else if (msgHour == 12) {
            pattern = "";
        } else if (msgHour > 12 && msgHour < 18) {
            pattern = "";
        } else if (msgHour >= 18) {
            pattern = "";
        }
        datePattern = datePattern + pattern + "";
        time = time + pattern + "";
        if (rightNow.get(Calendar.YEAR) == msgCalendar.get(Calendar.YEAR)) {
            if (rightNow.get(Calendar.MONTH) == msgCalendar.get(Calendar.MONTH)) {
                // Days of the month are compared only within the same year and month, so a message
                // from late in the previous month goes to the date-pattern branch below; e.g.
                // today the 15th and a message on the 12th gives 3.
                int interval = rightNow.get(Calendar.DAY_OF_MONTH) - msgCalendar.get(Calendar.DAY_OF_MONTH);
                switch (interval) {
                    case 0:
                        pattern = formatTime(timeInMillis);
                        break;
                    case 1:
                        pattern = "" + formatTime(timeInMillis);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Weekday naming applies only when both dates share
                        // Calendar.WEEK_OF_MONTH, whose boundaries follow the default locale's
                        // first day of week.
                        if (msgCalendar.get(Calendar.WEEK_OF_MONTH) == rightNow.get(Calendar.WEEK_OF_MONTH)) {
                            if (msgCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                pattern = weekNames[msgCalendar.get(Calendar.DAY_OF_WEEK) - 1] + formatTime(timeInMillis);
                            } else {
                                pattern = formatWithPattern(timeInMillis, datePattern);
                            }
                        } else {
                            pattern = formatWithPattern(timeInMillis, datePattern);
                        }
                        break;
                    // Negative intervals, from messages dated later in the month than today, and
                    // gaps of seven or more days use the date pattern.
                    default:
                        pattern = formatWithPattern(timeInMillis, datePattern);
                        break;
                }
            } else
                pattern = formatWithPattern(timeInMillis, datePattern);
        } else {
            // A different year uses the time pattern built from the hour bucket instead of the
            // date pattern.
            pattern = formatDateTime(timeInMillis, time);
        }
        return pattern;
    }

    public static String formatTime(long timeInMillis) {
        SimpleDateFormat df = new SimpleDateFormat("");
        return df.format(new Date(timeInMillis));
    }

    public static String formatWithPattern(long timeInMillis, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(new Date(timeInMillis));
    }

    /**
     * Same body as formatWithPattern; an invalid pattern makes SimpleDateFormat throw
     * IllegalArgumentException.
     */
    public static String formatDateTime(long timeInMillis, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(new Date(timeInMillis));
    }
}

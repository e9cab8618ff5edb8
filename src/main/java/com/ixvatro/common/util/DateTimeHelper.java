/*
 * Static time helpers on epoch milliseconds: the current clock, whole minutes by division, and
 * formatting text either in the default time zone or in UTC.
 */
package com.ixvatro.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long ms2min(long milliseconds) {
        // Integer division truncates toward zero: 119999 gives 1, and -60001 gives -1.
        return milliseconds / 60000;
    }

    /**
     * Formats a time in milliseconds in local time, or else in UTC.
     */
    public static String getTimeString(long time, boolean localTime, String format) {
        // A new SimpleDateFormat uses TimeZone.getDefault(), so with localTime true the result
        // follows whatever zone is the default, which the tests change to set the clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        if (!localTime)
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(time));
    }
}

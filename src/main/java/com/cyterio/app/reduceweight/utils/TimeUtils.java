/*
 * Counts whole calendar days between two dates in the default time zone.
 */
package com.cyterio.app.reduceweight.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Whole calendar days from start's day to now's day: 0 on the day the plan starts.
     */
    public static int getKeepDays(Date now, Date start) {
        // Rounding absorbs a 23- or 25-hour day at a daylight-saving change. Example: start on the
        // 1st at 22:00 and now on the 3rd at 08:00 gives 2.
        return (int) Math.round((dayStart(now) - dayStart(start)) / (24 * 60 * 60 * 1000.0));
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}

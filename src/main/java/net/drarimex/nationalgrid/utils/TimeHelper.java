/*
 * Splits the default time zone's current offset, daylight saving included, into whole hours and
 * leftover minutes.
 */
package net.drarimex.nationalgrid.utils;

import java.util.TimeZone;

/**
 * This device's offset from UTC
 */
public class TimeHelper {

    private static int getUtcOffsetMillis() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public static int getUtcOffsetHours() {
        return getUtcOffsetMillis() / 3600000;
    }

    public static int getUtcOffsetMinutes() {
        // Both parts share the sign: +5:30 gives 5 and 30, and -3:30 gives -3 and -30.
        return getUtcOffsetMillis() % 3600000 / 60000;
    }
}

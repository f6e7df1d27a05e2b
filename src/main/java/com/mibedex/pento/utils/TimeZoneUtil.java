package com.mibedex.pento.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * The server writes its times as wall-clock times of UTC+8. These helpers tell whether the device
 * is in that zone and move such a time to the device's zone.
 */
public class TimeZoneUtil {

    /**
     * Eight hours in milliseconds: 8 × 3,600,000 = 28,800,000.
     */
    private static final long GMT08_OFFSET_MILLIS = 8 * 60 * 60 * 1000L;

    public static boolean isInEasternEightZone() {
        TimeZone zone = TimeZone.getDefault();
        // Uses the offset in effect now, daylight saving included, so a zone that is UTC+8 for
        // only part of the year matches only then.
        return zone.getOffset(System.currentTimeMillis()) == GMT08_OFFSET_MILLIS;
    }

    /**
     * The date was parsed from a UTC+8 wall-clock string as if it were local time; the result is
     * the same instant shown in the device's zone. For example "12:00" parsed on a UTC+0 device
     * becomes 04:00.
     */
    public static Date transformGMT08DateToDefaultTimeZone(Date date) {
        if (date == null) {
            return null;
        }
        // The device offset at that instant. On a UTC+0 device it is 0, so 12:00 + 0 − 8 h =
        // 04:00.
        long localOffset = TimeZone.getDefault().getOffset(date.getTime());
        return new Date(date.getTime() + localOffset - GMT08_OFFSET_MILLIS);
    }
}

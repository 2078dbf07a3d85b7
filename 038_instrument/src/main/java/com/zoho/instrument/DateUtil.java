/*
 * Truncates a millisecond timestamp to the start of its minute in the default time zone; for
 * example, 125000 becomes 120000 at offset zero.
 */
package com.zoho.instrument;

import java.util.TimeZone;

public class DateUtil
{
    public static long getRoundOffMinute(long time)
    {
        int offset = TimeZone.getDefault().getOffset(time);
        time = (time + offset) / 60000 * 60 * 1000 - offset;
        return time;
    }
}

/*
 * Formats millisecond timestamps and counts the calendar days between two of them, using the
 * default time zone.
 */
package com.brineria.kaouyu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class JDateKit {

    /** 毫秒时间戳按 pattern 格式化 */
    public static String convert2String(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** 两个毫秒时间戳之间相差的天数（按日历日计，end 早于 start 时为负） */
    public static int daysBetween(long start, long end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing drops the time of day, so 23:00 and 01:00 on the next day
        // differ by 1; rounding absorbs DST days of 23 or 25 hours.
        long s = sdf.parse(sdf.format(new Date(start))).getTime();
        long e = sdf.parse(sdf.format(new Date(end))).getTime();
        return (int) Math.round((e - s) / (1000d * 3600 * 24));
    }
}

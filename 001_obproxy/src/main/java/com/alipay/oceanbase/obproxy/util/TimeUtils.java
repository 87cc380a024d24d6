package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.data.partition.ObDateFormatFactory;
import com.alipay.oceanbase.obproxy.data.partition.ObDatePattern;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Clock readings and date texts. getNanoTimeUs is monotonic and only good for durations; the
 * getCurrent* readings are wall-clock time since the epoch.
 */
public class TimeUtils {
    private static final String MS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String S_DATE_FORMAT  = "yyyy-MM-dd HH:mm:ss";

    public static long getNanoTimeUs() {
        return System.nanoTime() / 1000L;
    }

    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeUs() {
        return System.currentTimeMillis() * 1000L;
    }

    /**
     * For example "2024-01-02 03:04:05.678".
     */
    public static String formatTimeMsToDate(long timeMs) {
        return new SimpleDateFormat(MS_DATE_FORMAT).format(new java.util.Date(timeMs));
    }

    /**
     * For example "2024-01-02 03:04:05.678901".
     */
    public static String formatTimeUsToDate(long timeUs) {
        String seconds = new SimpleDateFormat(S_DATE_FORMAT).format(new java.util.Date(timeUs / 1000L));
        return String.format("%s.%06d", seconds, timeUs % 1000000L);
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String getTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new java.util.Date());
    }

    /**
     * Texts of 8, 10 and 14 characters are read as yyyyMMdd, yyyy-MM-dd and yyyyMMddHHmmss, any
     * other as "yyyy-MM-dd HH:mm:ss[.f...]". Returns null when a pattern does not match; the last
     * form throws IllegalArgumentException instead.
     */
    public static Timestamp strToTimestamp(String str) {
        java.util.Date date = parseByLength(str);
        if (null != date) {
            return new Timestamp(date.getTime());
        }
        return null == patternOf(str) ? Timestamp.valueOf(str) : null;
    }

    /**
     * As strToTimestamp, keeping the instant of the text's time of day if it has one.
     */
    public static Date strToDate(String str) {
        Timestamp ts = strToTimestamp(str);
        return null == ts ? null : new Date(ts.getTime());
    }

    private static ObDatePattern patternOf(String str) {
        switch (str.length()) {
            case 8:
                return ObDatePattern.DatePattern8;
            case 10:
                return ObDatePattern.DatePattern10;
            case 14:
                return ObDatePattern.DatePattern14;
            default:
                return null;
        }
    }

    private static java.util.Date parseByLength(String str) {
        ObDatePattern pattern = patternOf(str);
        if (null == pattern) {
            return null;
        }
        DateFormat format = ObDateFormatFactory.getDateFormat(pattern);
        try {
            return format.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}

/*
 * Hands out a per-thread SimpleDateFormat for each ObDatePattern, because SimpleDateFormat keeps
 * mutable state and is not thread-safe.
 */
package com.alipay.oceanbase.obproxy.data.partition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ObDateFormatFactory {
    /**
     * Built once in the static block and only read after that.
     */
    private static final Map<ObDatePattern, ThreadLocal<DateFormat>> pattern2ThreadLocal;

    static {
        ObDatePattern[] patterns = ObDatePattern.values();
        final int len = patterns.length;
        pattern2ThreadLocal = new HashMap<ObDatePattern, ThreadLocal<DateFormat>>(len);
        for (int i = 0; i < len; i++) {
            final ObDatePattern datePattern = patterns[i];
            final String pattern = datePattern.pattern;
            pattern2ThreadLocal.put(datePattern, new ThreadLocal<DateFormat>() {
                @Override
                protected DateFormat initialValue() {
                    // Created lazily on a thread's first get and then reused by that thread.
                    return new SimpleDateFormat(pattern);
                }
            });
        }
    }

    /**
     * A null pattern has no map entry, so it returns null.
     */
    public static DateFormat getDateFormat(ObDatePattern pattern) {
        ThreadLocal<DateFormat> threadDateFormat = pattern2ThreadLocal.get(pattern);
        if (threadDateFormat != null) {
            return threadDateFormat.get();
        } else {
            return null;
        }
    }
}

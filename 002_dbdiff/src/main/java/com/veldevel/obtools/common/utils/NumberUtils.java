package com.veldevel.obtools.common.utils;

import java.math.BigDecimal;

/**
 * Null-safe number helpers.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * Compares by numeric value, so an Integer and a Long of the same value are equal. Two nulls are
     * equal; a null and a number are not.
     */
    public static boolean notEquals(Number a, Number b) {
        if (a == null || b == null) {
            return a != b;
        }
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) != 0;
    }

    /**
     * @return the parsed value, or 0 when the text is null or not a long
     */
    public static long toLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

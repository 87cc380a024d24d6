package com.veldevel.partition.calculator.constants;

/**
 * Constants shared by the calculator's functions.
 */
public final class Constants {

    /**
     * The date and date-time forms that MONTH() and YEAR() parse. Fractional seconds are cut to at
     * most two digits before parsing, so one fraction pattern serves them all.
     */
    public static final String[] DEFAULT_PARSE_PATTERNS = {
        "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd" };

    private Constants() {
    }
}

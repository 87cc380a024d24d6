package com.veldevel.obtools.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Compares the character content; two nulls are equal.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean notEquals(CharSequence a, CharSequence b) {
        return !equals(a, b);
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equalsIgnoreCase(b.toString());
    }

    public static boolean notEqualsIgnoreCase(CharSequence a, CharSequence b) {
        return !equalsIgnoreCase(a, b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s != null && suffix != null
                && s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Splits on the separator, trims each part and drops blank parts, keeping their order.
     */
    public static List<String> splitKeepOrder(String s, String separator) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return parts;
        }
        for (String part : s.split(Pattern.quote(separator))) {
            if (isNotBlank(part)) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /**
     * @return the given group of the first match of the regex in s, or null when nothing matches
     */
    public static String matchStr(String s, String regex, int group) {
        if (s == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(s);
        return matcher.find() ? matcher.group(group) : null;
    }

    /**
     * @return the text between the first quote and the next one, e.g. "a" for "F('a','b')"; s itself
     * when it holds no such pair
     */
    public static String substringFirstScope(String s, String quote) {
        if (s == null) {
            return null;
        }
        int start = s.indexOf(quote);
        int end = start < 0 ? -1 : s.indexOf(quote, start + quote.length());
        if (end < 0) {
            return s;
        }
        return s.substring(start + quote.length(), end);
    }
}

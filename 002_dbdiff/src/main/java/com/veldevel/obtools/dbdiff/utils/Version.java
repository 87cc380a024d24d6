package com.veldevel.obtools.dbdiff.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A product version such as "5.7.40", "1.4.x", "11g" or "10.11.5-MariaDB". Versions compare segment by
 * segment (split on '.') by the number each segment starts with; a segment without leading digits
 * ("x") and a missing segment count as 0, so "5.7" equals "5.7.0" and "12c" is newer than "11g".
 */
public final class Version implements Comparable<Version> {
    private final String raw;
    private final List<Long> segments = new ArrayList<>();

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("The version is null");
        }
        this.raw = version;
        for (String part : version.trim().split("\\.")) {
            int end = 0;
            while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
                end++;
            }
            segments.add(end == 0 ? 0L : Long.parseLong(part.substring(0, end)));
        }
        // trailing zeros do not change the value, and dropping them keeps equals and hashCode aligned
        while (!segments.isEmpty() && segments.get(segments.size() - 1) == 0L) {
            segments.remove(segments.size() - 1);
        }
    }

    public boolean isOlderThan(Version other) {
        return compareTo(other) < 0;
    }

    public boolean isNewerThan(Version other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(Version other) {
        int size = Math.max(segments.size(), other.segments.size());
        for (int i = 0; i < size; i++) {
            long a = i < segments.size() ? segments.get(i) : 0L;
            long b = i < other.segments.size() ? other.segments.get(i) : 0L;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && segments.equals(((Version) obj).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    /**
     * @return the version text as given
     */
    @Override
    public String toString() {
        return raw;
    }
}

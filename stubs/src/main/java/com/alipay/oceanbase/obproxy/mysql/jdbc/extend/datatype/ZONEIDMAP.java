package com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Stand-in for the vendor-modified MySQL driver's table of time-zone region names. The names are
 * the JDK's zone ids; a name's id is its place in their sorted list, -1 for any other text (an
 * offset such as "+8:00", which 001 then reads as GMT+8:00).
 */
public class ZONEIDMAP {

    private static final String[] ZONE_NAMES = sortedZoneNames();

    public static int getID(String zoneName) {
        int id = null == zoneName ? -1 : Arrays.binarySearch(ZONE_NAMES, zoneName);
        return id < 0 ? -1 : id;
    }

    public static boolean isValidID(int id) {
        return id >= 0 && id < ZONE_NAMES.length;
    }

    private static String[] sortedZoneNames() {
        String[] names = TimeZone.getAvailableIDs();
        Arrays.sort(names);
        return names;
    }
}

package com.veldevel.obtools.common.utils;

import java.util.Map;

/**
 * Null-safe map helpers.
 */
public final class MapUtils {
    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Removes, in place, every entry whose value is null.
     */
    public static void removeNullValue(Map<?, ?> map) {
        if (map != null) {
            map.values().removeIf(v -> v == null);
        }
    }
}

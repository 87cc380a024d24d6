/*
 * Creates empty LinkedHashMaps, which iterate in insertion order, with the key and value types
 * inferred at the call site.
 */
package com.veldevel.obtools.common.collect;

import java.util.LinkedHashMap;

/**
 * Factory methods for mutable maps.
 */
public final class Maps {
    private Maps() {
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return new LinkedHashMap<>();
    }
}

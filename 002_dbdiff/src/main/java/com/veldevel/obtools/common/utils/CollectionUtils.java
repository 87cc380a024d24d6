package com.veldevel.obtools.common.utils;

import java.util.Collection;

/**
 * Null-safe collection helpers.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Adds all elements of {@code source} to {@code target}; a null source adds nothing.
     *
     * @return whether the target changed
     */
    public static <T> boolean addAllIgnoreNull(Collection<T> target, Collection<? extends T> source) {
        if (target == null || source == null) {
            return false;
        }
        return target.addAll(source);
    }
}

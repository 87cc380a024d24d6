/*
 * Builds new mutable HashSets from varargs or from any Iterable; duplicates collapse into one
 * element, and the input order is not kept.
 */
package com.veldevel.obtools.common.collect;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Factory methods for mutable {@link HashSet}s.
 */
public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        HashSet<E> set = new HashSet<>();
        for (E e : elements) {
            set.add(e);
        }
        return set;
    }
}

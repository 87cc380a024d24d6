/*
 * Builds new mutable ArrayLists from varargs or from any Iterable, so the caller can change the
 * result without touching the input.
 */
package com.veldevel.obtools.common.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Factory methods for mutable {@link ArrayList}s.
 */
public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        // A Collection is copied at once by the copy constructor; any other Iterable is walked
        // element by element.
        if (elements instanceof Collection) {
            return new ArrayList<>((Collection<? extends E>) elements);
        }
        ArrayList<E> list = new ArrayList<>();
        for (E e : elements) {
            list.add(e);
        }
        return list;
    }
}

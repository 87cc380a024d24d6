package com.veldevel.obtools.common.utils;

import java.util.Collection;

/**
 * Array helpers.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * @return a new array holding {@code args} followed by the elements of {@code extra} (a null
     * array or collection counts as empty)
     */
    public static Object[] merge(Object[] args, Collection<?> extra) {
        int head = args == null ? 0 : args.length;
        Object[] merged = new Object[head + (extra == null ? 0 : extra.size())];
        if (head > 0) {
            System.arraycopy(args, 0, merged, 0, head);
        }
        if (extra != null) {
            int i = head;
            for (Object value : extra) {
                merged[i++] = value;
            }
        }
        return merged;
    }
}

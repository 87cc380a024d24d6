package com.veldevel.obtools.common.utils;

/**
 * Class name helpers.
 */
public final class ClassUtils {
    private ClassUtils() {
    }

    /**
     * @return the class name with each package segment cut to its first letter, e.g. "c.v.o.Foo"
     */
    public static String getAbbreviatedName(Class<?> clazz) {
        if (clazz == null) {
            return "";
        }
        String[] parts = clazz.getName().split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            sb.append(parts[i].charAt(0)).append('.');
        }
        return sb.append(parts[parts.length - 1]).toString();
    }
}

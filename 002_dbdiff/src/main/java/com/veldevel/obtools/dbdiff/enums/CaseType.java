/*
 * Names three case conversions and applies the chosen one to a string; valueOfName turns
 * configuration text into a constant.
 */
package com.veldevel.obtools.dbdiff.enums;

import com.veldevel.obtools.common.utils.StringUtils;

import java.util.Locale;

/***
 * 大小写
 */
public enum CaseType {
    UPPER("UPPER") {
        @Override
        public String apply(String value) {
            return value.toUpperCase(Locale.getDefault());
        }
    },
    LOWER("LOWER") {
        @Override
        public String apply(String value) {
            return value.toLowerCase(Locale.getDefault());
        }
    },
    DEFAULT("DEFAULT") {
        @Override
        public String apply(String value) {
            return value;
        }
    },
    ;

    private String name;

    CaseType(String name) {
        this.name = name;
    }

    /**
     * UPPER and LOWER use the JVM default locale, so results can differ between machines; a null
     * value throws NullPointerException for those two, while DEFAULT returns it unchanged.
     */
    public abstract String apply(String value);

    /**
     * Trims the input, then matches it case-insensitively against the constant name or its name
     * field, so " lower " gives LOWER; blank input and unknown names throw
     * IllegalArgumentException.
     */
    public static CaseType valueOfName(String caseType) {
        if (StringUtils.isBlank(caseType)) {
            throw new IllegalArgumentException("The case type name is null");
        }
        caseType = caseType.trim();
        for (CaseType type : values()) {
            if (type.name().equalsIgnoreCase(caseType) || type.getName().equalsIgnoreCase(caseType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("The case type name: [" + caseType + "] is unsupported."
            + " The available types:\n" + supportTypeStr());
    }

    private static String supportTypeStr() {
        StringBuilder sb = new StringBuilder();
        for (CaseType type : values()) {
            sb.append("\t").append(type.getName()).append("\n");
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }
}

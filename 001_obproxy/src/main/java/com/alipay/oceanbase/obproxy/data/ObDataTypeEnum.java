package com.alipay.oceanbase.obproxy.data;

public enum ObDataTypeEnum {
    INVALID        ("INVALID"),
    OBJECT         ("OBJECT"),
    ARRAY          ("ARRAY"),
    COLLECTION     ("COLLECTION"),
    INTEGER        ("INTEGER"),
    STRING         ("STRING");

    private String typeName = null;

    /**
     * Instantiates a new Ob data type enum.
     *
     * @param typeName the type name
     */
    private ObDataTypeEnum(String typeName) {
        // Names are stored in upper case so that lookups can compare them against upper-cased
        // input.
        this.typeName = typeName.toUpperCase();
    }

    /**
     * Gets data type enum.
     *
     * @param type the type
     * @return the data type enum
     */
    public static ObDataTypeEnum getDataTypeEnum(String type) {
        // Matching is case-insensitive, and an unmatched name gives INVALID. A null type throws
        // NullPointerException here.
        String upperName = type.toUpperCase();
        if (OBJECT.typeName.equals(upperName)) {
            return OBJECT;
        } else if (INTEGER.typeName.equals(upperName)) {
            return INTEGER;
        } else if (STRING.typeName.equals(upperName)) {
            return STRING;
        } else if (ARRAY.typeName.equals(upperName)) {
            return ARRAY;
        } else if (COLLECTION.typeName.equals(upperName)) {
            return COLLECTION;
        } else {
            return INVALID;
        }
    }

    /**
     * Is basic data type boolean.
     *
     * @param type the type
     * @return the boolean
     */
    public static boolean isBasicDataType(String type) {
        // Only INTEGER and STRING count as basic. A null type throws here as well.
        String upperName = type.toUpperCase();
        if (INTEGER.typeName.equals(upperName) || STRING.typeName.equals(upperName)) {
            return true;
        } else {
            return false;
        }
    }
}

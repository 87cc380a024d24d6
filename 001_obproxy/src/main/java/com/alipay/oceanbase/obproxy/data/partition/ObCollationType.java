/*
 * Maps collation names and numeric ids to enum constants; both lookups fall back to
 * CS_TYPE_INVALID when nothing matches.
 */
package com.alipay.oceanbase.obproxy.data.partition;

public enum ObCollationType {
    CS_TYPE_INVALID               ("CS_TYPE_INVALID",               0),
    CS_TYPE_UTF8MB4_GENERAL_CI    ("CS_TYPE_UTF8MB4_GENERAL_CI",    45),
    CS_TYPE_UTF8MB4_BIN           ("CS_TYPE_UTF8MB4_BIN",           46),
    CS_TYPE_BINARY                ("CS_TYPE_BINARY",                63),
    CS_TYPE_COLLATION_FREE        ("CS_TYPE_COLLATION_FREE",        100),
    CS_TYPE_MAX                   ("CS_TYPE_COLLATION_FREE",        101);

    private String      name      = "";
    private long        index     = -1;

    private ObCollationType(String name, long index){
        this.name  = name;
        this.index = index;
    }

    /**
     * Compares the id against each constant's current index in turn; e.g. 46 gives
     * CS_TYPE_UTF8MB4_BIN, while 101 or any unknown id gives CS_TYPE_INVALID, so CS_TYPE_MAX is
     * never returned.
     */
    public static ObCollationType getObCollationType(long index) {
        if (ObCollationType.CS_TYPE_INVALID.index == index) {
            return ObCollationType.CS_TYPE_INVALID;
        } else if (ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI.index == index) {
            return ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;
        } else if (ObCollationType.CS_TYPE_UTF8MB4_BIN.index == index) {
            return ObCollationType.CS_TYPE_UTF8MB4_BIN;
        } else if (ObCollationType.CS_TYPE_BINARY.index == index) {
            return ObCollationType.CS_TYPE_BINARY;
        } else if (ObCollationType.CS_TYPE_COLLATION_FREE.index == index) {
            return ObCollationType.CS_TYPE_COLLATION_FREE;
        } else {
            return ObCollationType.CS_TYPE_INVALID;
        }
    }

    /**
     * Case-insensitive, so cs_type_binary gives CS_TYPE_BINARY, and a null or unknown name gives
     * CS_TYPE_INVALID. CS_TYPE_MAX is never returned here either, because CS_TYPE_COLLATION_FREE
     * is checked first for the same name.
     */
    public static ObCollationType getObCollationType(String name) {
        if (ObCollationType.CS_TYPE_INVALID.name.equalsIgnoreCase(name)) {
            return ObCollationType.CS_TYPE_INVALID;
        } else if (ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI.name.equalsIgnoreCase(name)) {
            return ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;
        } else if (ObCollationType.CS_TYPE_UTF8MB4_BIN.name.equalsIgnoreCase(name)) {
            return ObCollationType.CS_TYPE_UTF8MB4_BIN;
        } else if (ObCollationType.CS_TYPE_BINARY.name.equalsIgnoreCase(name)) {
            return ObCollationType.CS_TYPE_BINARY;
        } else if (ObCollationType.CS_TYPE_COLLATION_FREE.name.equalsIgnoreCase(name)) {
            return ObCollationType.CS_TYPE_COLLATION_FREE;
        } else {
            return ObCollationType.CS_TYPE_INVALID;
        }
    }

    public long getIndex() {
        return index;
    }

    /**
     * Changes this constant for the whole JVM, and both lookups compare against these fields, so
     * it also changes which ids they match.
     */
    public void setIndex(long index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    /**
     * Like setIndex, this changes which names getObCollationType(String) matches, for every
     * caller.
     */
    public void setName(String name) {
        this.name = name;
    }
}

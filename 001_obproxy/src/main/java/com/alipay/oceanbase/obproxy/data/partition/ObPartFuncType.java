package com.alipay.oceanbase.obproxy.data.partition;

/**
 * Partitioning function of one partition level, as the part_type and sub_part_type columns of
 * __all_virtual_proxy_partition_info give it. No file defines these codes, so they are chosen
 * here (the stand-in system tables use the same): 0 HASH, 1 KEY, 2 RANGE, 3 RANGE COLUMNS, 4 LIST,
 * 5 LIST COLUMNS. Any other code is UNKNOWN.
 */
public enum ObPartFuncType {
    HASH("HASH", 0),
    KEY("KEY", 1),
    RANGE("RANGE", 2),
    RANGE_COLUMNS("RANGE_COLUMNS", 3),
    LIST("LIST", 4),
    LIST_COLUMNS("LIST_COLUMNS", 5),
    UNKNOWN("UNKNOWN", -1);

    private String name;
    private long   index;

    private ObPartFuncType(String name, long index) {
        this.name = name;
        this.index = index;
    }

    public static ObPartFuncType getObPartFuncType(long index) {
        for (ObPartFuncType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public boolean isRangePart() {
        return RANGE == this || RANGE_COLUMNS == this;
    }

    public boolean isListPart() {
        return LIST == this || LIST_COLUMNS == this;
    }

    public boolean isHashPart() {
        return HASH == this;
    }

    public boolean isKeyPart() {
        return KEY == this;
    }
}

/*
 * Names partition depth levels zero to two, with UNKNOWN for anything else. A level can be looked
 * up either by its numeric index or by its name.
 */
package com.alipay.oceanbase.obproxy.data.partition;

public enum ObPartitionLevel {
    LEVEL_ZERO("LEVEL_ZERO", 0),
    LEVEL_ONE("LEVEL_ONE", 1),
    LEVEL_TWO("LEVEL_TWO", 2),
    UNKNOWN("UNKNOWN", 3);

    private String name = "";
    private long index = -1;

    ObPartitionLevel(String name, long index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Compares against each constant's current index field; an input of 3 reaches UNKNOWN only
     * through the else branch.
     */
    public static ObPartitionLevel getObPartitionLevel(long index) {
        if (LEVEL_ZERO.index == index) {
            return ObPartitionLevel.LEVEL_ZERO;
        } else if (LEVEL_ONE.index == index) {
            return ObPartitionLevel.LEVEL_ONE;
        } else if (LEVEL_TWO.index == index) {
            return ObPartitionLevel.LEVEL_TWO;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Matching ignores case, so "level_one" gives LEVEL_ONE. A null name matches nothing and gives
     * UNKNOWN.
     */
    public static ObPartitionLevel getObPartitionLevel(String name) {
        if (LEVEL_ZERO.name.equalsIgnoreCase(name)) {
            return ObPartitionLevel.LEVEL_ZERO;
        } else if (LEVEL_ONE.name.equalsIgnoreCase(name)) {
            return ObPartitionLevel.LEVEL_ONE;
        } else if (LEVEL_TWO.name.equalsIgnoreCase(name)) {
            return ObPartitionLevel.LEVEL_TWO;
        } else {
            return UNKNOWN;
        }
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Maps numeric type codes onto the few value kinds that partition keys use, folding several codes
 * into one kind. getObObjType sends codes 1–10 to LONG, 17 and 18 to DATETIME, 19 to DATE, 22 and
 * 23 to STRING, 1000 to MAXVALUE and any other code to UNKNOWN.
 */
package com.alipay.oceanbase.obproxy.data.partition;

/**
 * oceanbase.common.ObObjType.  oceanbase中基础数据类型
 */

public enum ObObjType {
    LONG("LONG", 5),
    DATETIME("DATETIME", 17),
    DATE("DATE", 19),
    STRING("STRING", 22),
    MAXVALUE("MAXVALUE", 1000),
    UNKNOWN("UNKNOWN", 1001);

    private static final long intBegin = 1;
    private static final long intEnd = 10;
    private static final long dateTimeType = 17;
    private static final long timeStampType = 18;
    private static final long dateType = 19;
    private static final long varcharType = 22;
    private static final long charType = 23;

    private String name = "";
    private long index = -1;

    ObObjType(String name, long index) {
        this.name = name;
        this.index = index;
    }

    /**
     * The result's own index can differ from the input: code 18 yields DATETIME, whose index is
     * 17.
     */
    public static ObObjType getObObjType(long index) {
        if (index >= intBegin && index <= intEnd) {
            return ObObjType.LONG;
        } else if (dateTimeType == index || timeStampType == index) {
            return ObObjType.DATETIME;
        } else if (dateType == index) {
            return ObObjType.DATE;
        } else if (varcharType == index || charType == index) {
            return ObObjType.STRING;
        } else if (MAXVALUE.getIndex() == index) {
            return MAXVALUE;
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

/*
 * Lists zone types, each with a lowercase name and a description. getEnumByName turns a string
 * into a constant, and isValid accepts only the read-only and read-write types.
 */
package com.alipay.oceanbase.obproxy.data;

import org.apache.commons.lang.StringUtils;

/**
 * Enum of ob zone type.
 */
public enum ObZoneTypeEnum {
    INVALID("invalid", "invalid type"),

    READ_ONLY("readonly", "read only zone"),

    READ_WRITE("readwrite", "read write zone");

    private String name;
    private String desc;

    private ObZoneTypeEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Lowercases the input before comparing, so "ReadWrite" finds READ_WRITE; blank or unmatched
     * input returns null rather than INVALID, and "invalid" returns INVALID.
     */
    public static ObZoneTypeEnum getEnumByName(String name) {
        ObZoneTypeEnum e = null;
        if (StringUtils.isNotBlank(name)) {
            ObZoneTypeEnum[] es = ObZoneTypeEnum.values();
            for (ObZoneTypeEnum tmp : es) {
                if (tmp.name.equals(name.toLowerCase())) {
                    e = tmp;
                    break;
                }
            }
        }
        return e;
    }

    public boolean isValid() {
        // The double negation reduces to "this is READ_ONLY or READ_WRITE".
        return !(this != READ_ONLY && this != READ_WRITE);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

/*
 * Pairs a table name with a partition key name, and counts the pair as usable only when both are
 * filled in.
 */
package com.alipay.oceanbase.obproxy.data.partition;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ObSimpleRouteInfo {
    private String tableName          = "";
    private String partKey            = "";

    public ObSimpleRouteInfo(String tableName, String partKey) {
        this.tableName = tableName;
        this.partKey = partKey;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPartKey() {
        return partKey;
    }

    /**
     * isNotBlank rejects null, empty and whitespace-only strings, so a partKey of " " makes the
     * route invalid.
     */
    public boolean isValid() {
        return (StringUtils.isNotBlank(tableName) && StringUtils.isNotBlank(partKey));
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("tableName", this.tableName).append("partKey",
            this.partKey).toString();
    }
}

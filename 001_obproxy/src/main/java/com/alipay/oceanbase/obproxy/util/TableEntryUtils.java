/*
 * Builds a fixed one-partition table entry for the sys tenant's __all_dummy table, using the
 * cluster name and tenant location given by the caller.
 */
package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.data.ObTableTypeEnum;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TenantLocation;

public class TableEntryUtils {
    public static TableEntry buildSysDummyEntry(String clusterName, TenantLocation tenantLocation) {
        TableEntry entry = new TableEntry();
        entry.setClusterName(clusterName);
        entry.setTableName("__all_dummy");
        entry.setDatabaseName("oceanbase");
        entry.setTenantName("sys");
        entry.setPartitionNum(1L);
        // The replica count comes from the location's valid count, so tenantLocation must not be
        // null.
        entry.setReplicaNum(tenantLocation.validCount());
        entry.setTableId(1099511627911L);
        entry.setTenantLocation(tenantLocation);
        entry.setTableType(ObTableTypeEnum.USER_TABLE);
        return entry;
    }
}

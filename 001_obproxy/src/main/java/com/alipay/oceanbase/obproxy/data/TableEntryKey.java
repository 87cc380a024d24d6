package com.alipay.oceanbase.obproxy.data;

import org.apache.commons.lang.StringUtils;

/**
 * Identifies one table of one tenant in one cluster. Entries are cached under this key, so equal
 * names give equal keys. A tenant's server list is read through the pseudo table
 * oceanbase.__all_dummy, and the sys tenant's one serves the internal queries.
 */
public class TableEntryKey {
    public static final String ALL_DUMMY_TABLE   = "__all_dummy";
    public static final String SYSTEM_DATABASE   = "oceanbase";
    public static final String SYS_TENANT        = "sys";

    private String             clusterName       = "";
    private String             tenantName        = "";
    private String             databaseName      = "";
    private String             tableName         = "";

    public TableEntryKey() {
    }

    public TableEntryKey(String clusterName, String tenantName, String databaseName,
                         String tableName) {
        this.clusterName = clusterName;
        this.tenantName = tenantName;
        this.databaseName = databaseName;
        this.tableName = tableName;
    }

    /**
     * The key of the tenant's __all_dummy table, whose location lists the tenant's servers.
     */
    public static TableEntryKey getDummyEntryKey(String clusterName, String tenantName) {
        return new TableEntryKey(clusterName, tenantName, SYSTEM_DATABASE, ALL_DUMMY_TABLE);
    }

    /**
     * The dummy key of the sys tenant of the cluster.
     */
    public static TableEntryKey getSysDummyEntryKey(String clusterName) {
        return getDummyEntryKey(clusterName, SYS_TENANT);
    }

    public boolean isAllDummy() {
        return ALL_DUMMY_TABLE.equals(tableName);
    }

    public boolean isSysAllDummy() {
        return isAllDummy() && SYS_TENANT.equals(tenantName);
    }

    /**
     * All four names must be non-blank.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(clusterName) && StringUtils.isNotBlank(tenantName)
               && StringUtils.isNotBlank(databaseName) && StringUtils.isNotBlank(tableName);
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == clusterName) ? 0 : clusterName.hashCode());
        result = prime * result + ((null == tenantName) ? 0 : tenantName.hashCode());
        result = prime * result + ((null == databaseName) ? 0 : databaseName.hashCode());
        result = prime * result + ((null == tableName) ? 0 : tableName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        TableEntryKey other = (TableEntryKey) obj;
        return StringUtils.equals(clusterName, other.clusterName)
               && StringUtils.equals(tenantName, other.tenantName)
               && StringUtils.equals(databaseName, other.databaseName)
               && StringUtils.equals(tableName, other.tableName);
    }

    @Override
    public String toString() {
        return "TableEntryKey [clusterName=" + clusterName + ", tenantName=" + tenantName
               + ", databaseName=" + databaseName + ", tableName=" + tableName + "]";
    }
}

/*
 * Identifies a set of per-database performance counters by cluster, tenant and database name, with
 * value-based equality and hashing so it can key a hash map.
 */
package com.alipay.oceanbase.obproxy.stat;

import org.apache.commons.lang.StringUtils;

public class ObPerfStateKey {
    /**
     * Fields start as empty strings, so a fresh key fails isValid until all three names are set.
     */
    private String clusterName   = "";
    private String tenantName    = "";
    private String databaseName  = "";

    /**
     * StringUtils.isNotBlank rejects null, empty and whitespace-only names, so a tenant name of "
     * " makes the key invalid.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(clusterName)
                && StringUtils.isNotBlank(tenantName) && StringUtils.isNotBlank(databaseName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o)
            return false;

        // Comparing classes rather than using instanceof means a subclass instance never equals
        // this one.
        if (getClass() != o.getClass())
            return false;

        ObPerfStateKey that = (ObPerfStateKey) o;

        // Each name is compared null-safely: two nulls match, a null against a non-null does not.
        if (null == getClusterName()) {
            if (null != that.getClusterName()) {
                return false;
            }
        } else {
            if(!getClusterName().equals(that.getClusterName())) {
                return false;
            }
        }

        if (null == getTenantName()) {
            if (null != that.getTenantName()) {
                return false;
            }
        } else {
            if(!getTenantName().equals(that.getTenantName())) {
                return false;
            }
        }

        if (null == getDatabaseName()) {
            if (null != that.getDatabaseName()) {
                return false;
            }
        } else {
            if(!getDatabaseName().equals(that.getDatabaseName())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with multiplier 31 and 0 for null, so
        // equal keys hash alike; changing a name through a setter after the key is stored in a
        // hash map changes its hash and leaves that entry unreachable.
        int result = (null == getClusterName() ? 0 : getClusterName().hashCode());
        result = 31 * result + (null == getTenantName() ? 0 : getTenantName().hashCode());
        result = 31 * result + (null == getDatabaseName() ? 0 : getDatabaseName().hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ObPerfStateKey[").append("clusterName=").append(clusterName).append(",")
            .append("tenantName=").append(tenantName).append(",").append("databaseName=")
            .append(databaseName).append("]");
        return buffer.toString();
    }

    ///////////////
    // GETTERS && SETTERS
    ///////////////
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
}

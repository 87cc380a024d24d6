package com.alipay.oceanbase.obproxy.data;

/**
 * Cache key of a user-defined type's metadata: the group datasource it was read through and the
 * type name. Type names are kept in upper case, as the server's dictionary stores them.
 */
public class ObUserTypeKey {
    private final long   datasourceId;
    private final String typeName;

    public ObUserTypeKey(long datasourceId, String typeName) {
        this.datasourceId = datasourceId;
        this.typeName = null == typeName ? null : typeName.toUpperCase();
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public int hashCode() {
        return 31 * (int) (datasourceId ^ (datasourceId >>> 32))
               + (null == typeName ? 0 : typeName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        ObUserTypeKey other = (ObUserTypeKey) obj;
        return datasourceId == other.datasourceId
               && (null == typeName ? null == other.typeName : typeName.equals(other.typeName));
    }

    @Override
    public String toString() {
        return "ObUserTypeKey [datasourceId=" + datasourceId + ", typeName=" + typeName + "]";
    }
}

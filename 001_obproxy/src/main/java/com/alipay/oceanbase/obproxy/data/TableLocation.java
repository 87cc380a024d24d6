package com.alipay.oceanbase.obproxy.data;

import java.util.List;

/**
 * Replica locations of a table, a partition or a tenant. getSchemaVersion lets readers notice a
 * schema newer than their own.
 */
public interface TableLocation {

    /**
     * 判断内容是否有效
     * @return
     */
    public boolean isValid();

    /**
     * 判断表是否有Leader副本
     * @return
     */
    public boolean existLeader();

    /**
     * 查询Leader副本
     * @return
     */
    public ReplicaLocation getLeader();

    /**
     * 查询所有副本
     * @return
     */
    public List<ReplicaLocation> getReplicas();

    /**
     * 有效副本数
     * @return
     */
    public long validCount();

    /**
     * 获取schema版本，用于确定更新的版本
     * @return
     */
    public long getSchemaVersion();

    /**
     * Get string.
     *
     * @return
     */
    @Override
    public String toString();
}

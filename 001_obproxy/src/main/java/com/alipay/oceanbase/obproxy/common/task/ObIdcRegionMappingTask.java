/*
 * Repeating task that refreshes a cluster's IDC-to-region mapping by calling
 * getIdcRegionFromRemote on the ObConfigServerProcessor passed in. The constructor marks the task
 * initialised and always sets repeat, and the thread name is built from the cluster name. The
 * remote call's boolean is returned as is, so a false from it is logged by ObTask.run as a failed
 * execution. Equality and hash combine the thread name with the cluster field.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObConfigServerProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

public class ObIdcRegionMappingTask extends ObTask {
    private static final Log logger = LogFactory.getLog("taskLogger");

    /**
     * Cluster name given to the constructor; used by toString, equals and hashCode.
     */
    private String cluster = "";

    private ObConfigServerProcessor csProcessor = null;

    public ObIdcRegionMappingTask(String clusterName, int intervalMs,
                                  ObConfigServerProcessor csProcessor) {
        // For cluster "c1" the thread name becomes "c1_ObIdcRegionMappingTask"; the int interval
        // widens to long.
        super(true, intervalMs, clusterName + "_ObIdcRegionMappingTask",
            PerfStateName.REFRESH_IDC_REGION_MAPPING_TASK);
        this.cluster = clusterName;
        this.csProcessor = csProcessor;
        // Set directly because init() does no work for this task.
        this.init = true;

    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean bret = true;
        try {
            // A null csProcessor throws NullPointerException here, which the catch turns into a
            // false result.
            return this.csProcessor.getIdcRegionFromRemote();
        } catch (Exception e) {
            bret = false;
            logger.warn("ObIdcRegionMappingTask@execute(),failed to refresh ldc-region mapping from ocp", e);
            return bret;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObIdcRegionMappingTask [clustername=").append(this.cluster).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == this.getName()) ? 0 : this.getName().hashCode());
        // Folds in the cluster after the name: 31 * (31 + nameHash) + clusterHash, or 0 for a null
        // cluster.
        result = prime * result + ((null == this.cluster) ? 0 : this.cluster.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ObIdcRegionMappingTask other = (ObIdcRegionMappingTask) obj;
        if (null != this.getName()) {
            if (!this.getName().equals(other.getName())) {
                return false;
            }
        } else {
            if (null != other.getName()) {
                return false;
            }
        }
        // The cluster is compared after the name, with null equal only to null.
        if (null != this.cluster) {
            if (!this.cluster.equals(other.cluster)) {
                return false;
            }
        } else {
            if (null != other.cluster) {
                return false;
            }
        }
        return true;
    }
}

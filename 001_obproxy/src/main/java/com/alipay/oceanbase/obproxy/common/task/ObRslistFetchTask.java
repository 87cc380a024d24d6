/*
 * One-shot task that refreshes a cluster's rslist through the ObConfigServerProcessor given to it.
 * The constructor passes repeat false and interval 0 and marks the task initialised. After each
 * run, ObTask.run therefore removes the task from ObTaskThread once timing is recorded under
 * FETCH_RSLIST_TASK. An exception from the refresh is logged and reported as false. Equality and
 * hash combine the thread name with the cluster name.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObConfigServerProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

/**
 * rslist fetch task
 *
 */
public class ObRslistFetchTask extends ObTask {
    private static final Log       logger      = LogFactory.getLog("taskLogger");

    /**
     * Cluster this fetch belongs to; part of equals, hashCode and toString.
     */
    private String                 cluster     = "";
    private ObConfigServerProcessor csProcessor = null;


    public ObRslistFetchTask(String clusterName, ObConfigServerProcessor csProcessor) {
        // For cluster "c1" the name is "c1_rslistFetchTask"; repeat false makes ObTask.run remove
        // the task after it executes.
        super(false, 0L, String.format("%s_rslistFetchTask", clusterName), PerfStateName.FETCH_RSLIST_TASK);
        this.cluster = clusterName;
        this.csProcessor = csProcessor;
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
            csProcessor.refreshRslist();
        } catch (Exception e) {
            bret = false;
            logger.warn("fail to refresh rslist", e);
        }
        return bret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObRslistFetchTask [clustername=").append(this.cluster).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == this.getName()) ? 0 : this.getName().hashCode());
        // Result is 31 * (31 + nameHash) + clusterHash, with 0 used for a null cluster.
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
        ObRslistFetchTask other = (ObRslistFetchTask) obj;
        if (null != this.getName()) {
            if (!this.getName().equals(other.getName())) {
                return false;
            }
        } else {
            if (null != other.getName()) {
                return false;
            }
        }
        // Because the name already contains the cluster, this check matters only when a thread's
        // name has been changed.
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

/*
 * Scheduled task that asks the singleton ObClusterResourcePool to clean up expired cluster
 * resources. ObTask.run wraps each call with timing under CLEAN_CLUSTER_RESOURCE_TASK, and it
 * removes the task afterwards when repeat is false. An exception is logged with its message and
 * reported as false rather than rethrown. Equality and hash use only the thread name, which is
 * fixed as "cleanClusterResourceTask".
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

/**
 * clean expired cluster resources
 */
public class ObCleanClusterResourceTask extends ObTask {
    private static final Log logger = LogFactory.getLog("taskLogger");

    public ObCleanClusterResourceTask(boolean repeat, long intervalMs) {
        // The name is a constant, so every instance built here shares it and compares equal.
        super(repeat, intervalMs, "cleanClusterResourceTask",
                PerfStateName.CLEAN_CLUSTER_RESOURCE_TASK);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean ret = true;
        try {
            ObClusterResourcePool.getInstance().cleanExpiredClusterResource();
        } catch (Exception e) {
            // A false return makes ObTask.run log a warning in addition to this one.
            ret = false;
            logger.warn(String.format("fail to clean cluster resource, errMsg=%s", e.getMessage()),
                    e);
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObCleanClusterResourceTask [intervalMs=").append(this.getInterval()).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 + "cleanClusterResourceTask".hashCode() while the name is unchanged.
        result = prime * result + ((null == this.getName()) ? 0 : this.getName().hashCode());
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
        ObCleanClusterResourceTask other = (ObCleanClusterResourceTask) obj;
        if (null != this.getName()) {
            if (!this.getName().equals(other.getName())) {
                return false;
            }
        } else {
            if (null != other.getName()) {
                return false;
            }
        }
        return true;
    }

}

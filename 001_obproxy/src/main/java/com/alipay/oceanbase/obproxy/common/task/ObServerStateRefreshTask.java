/*
 * Task that runs doRefreshTask on a cluster's ObServerStateProcessor, with the repeat flag and
 * interval chosen by the caller. The thread name is derived from the cluster name, and the
 * constructor marks the task initialised. Unlike the other tasks, execute does not catch
 * exceptions. A throw from doRefreshTask therefore goes to ObTask.run's catch, where it is logged
 * at error level. Otherwise execute always returns true. Equality and hash combine the thread name
 * with the cluster name.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObServerStateProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

/**
 * server state refresh task
 */
public class ObServerStateRefreshTask extends ObTask {
    private static final Log        logger      = LogFactory.getLog("taskLogger");

    /**
     * Cluster name, exposed by getClusterName and used in equals, hashCode and toString.
     */
    private String                  cluster     = "";
    private ObServerStateProcessor  ssProcessor = null;

    public ObServerStateRefreshTask(boolean repeat, long intervalMs, String clusterName, ObServerStateProcessor ssProcessor) {
        // For cluster "c1" the thread name becomes "c1_serverStateRefreshTask".
        super(repeat, intervalMs, String.format("%s_serverStateRefreshTask", clusterName), PerfStateName.REFRESH_SERVER_STATE_TASK);
        this.cluster = clusterName;
        this.ssProcessor = ssProcessor;
        this.init = true;
    }

    public String getClusterName() {
        return this.cluster;
    }


    @Override
    public boolean init() {
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObServerStateRefreshTask [clustername=").append(this.cluster)
          .append(", intervalMs=").append(this.getInterval()).append("]");
        return sb.toString();
    }

    @Override
    public boolean execute() {
        // A null ssProcessor throws NullPointerException, which ObTask.run logs as a runtime
        // exception.
        this.ssProcessor.doRefreshTask();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("succ to schedule server state refresh task,cluster=%s", this.cluster));
        }
        // Returns true whenever doRefreshTask completes without throwing, so ObTask.run never logs
        // a plain failure for this task.
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == this.getName()) ? 0 : this.getName().hashCode());
        // Gives 31 * (31 + nameHash) + clusterHash, matching the two-field equals.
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
        ObServerStateRefreshTask other = (ObServerStateRefreshTask) obj;
        if (null != this.getName()) {
            if (!this.getName().equals(other.getName())) {
                return false;
            }
        } else {
            if (null != other.getName()) {
                return false;
            }
        }
        // Compared after the name, with null equal only to null.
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

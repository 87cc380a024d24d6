/*
 * Scheduled task that asks the singleton ObConfigProcessor to check its configuration. It relies
 * on ObTask.run to time each execution and, when repeat is false, to remove the task afterwards.
 * Any exception from the check is logged here and becomes a false result, which ObTask.run then
 * logs as a failed execution. Equality and hash depend only on the thread name, which the
 * constructor fixes as "checkConfigTask", so instances that keep that name compare equal.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.config.ObConfigProcessor;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

/**
 * check whether obproxy config or ob config file is updated
 */
public class ObCheckFileConfigTask extends ObTask {
    private static final Log logger = LogFactory.getLog("taskLogger");

    public ObCheckFileConfigTask(boolean repeat, long intervalMs) {
        // The repeat flag and interval are passed through unchanged; the init flag keeps its
        // default of false.
        super(repeat, intervalMs, "checkConfigTask", PerfStateName.CHECK_CONFIG_TASK);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean bret = true;
        try {
            ObConfigProcessor configProcessor = ObConfigProcessor.getInstance();
            configProcessor.checkConfig();
        } catch (Exception e) {
            // Catching here keeps the exception from reaching ObTask.run's catch, which would log
            // it at error level.
            bret = false;
            logger.warn(String.format("fail to check config, errMsg=%s", e.getMessage()), e);
        }
        return bret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObCheckConfigTask [intervalMs=").append(this.getInterval()).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For the fixed name this yields 31 * 1 + "checkConfigTask".hashCode().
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
        ObCheckFileConfigTask other = (ObCheckFileConfigTask) obj;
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

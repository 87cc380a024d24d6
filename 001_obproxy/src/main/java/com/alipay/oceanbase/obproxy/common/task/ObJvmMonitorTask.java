/*
 * Scheduled task that calls VMInfo.getInstance().getDelta() and discards its return value.
 * ObTask.run times each execution under DUMP_JVM_INFO_TASK. The caller supplies the thread name,
 * and equals and hashCode compare instances by that name only. Any exception is logged and turned
 * into a false result.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.stat.VMInfo;

/**
 * jvm monitor task
 */
public class ObJvmMonitorTask extends ObTask {
    private static final Log logger = LogFactory.getLog("taskLogger");

    public ObJvmMonitorTask(boolean repeat, long intervalMs, String name) {
        // The init flag stays false; the name and interval come from the caller.
        super(repeat, intervalMs, name, PerfStateName.DUMP_JVM_INFO_TASK);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean bret = true;
        try {
            VMInfo.getInstance().getDelta();
        } catch (Exception e) {
            bret = false;
            // A false result makes ObTask.run log a second, task-specific warning.
            logger.warn("fail to dump stat", e);
        }
        return bret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObJvmMonitorTask [intervalMs=").append(this.getInterval()).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The single-field hash is consistent with the name-only equals.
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
        ObJvmMonitorTask other = (ObJvmMonitorTask) obj;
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

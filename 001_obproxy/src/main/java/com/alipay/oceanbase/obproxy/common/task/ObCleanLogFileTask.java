/*
 * Scheduled task that asks the singleton ObLogFileProcessor to clean up log files. It runs through
 * ObTask.run, which times the call under CLEAN_LOG_FILE_TASK and drops the task after one run when
 * repeat is false. Exceptions are logged with their message and turned into a false result.
 * Equality and hash depend only on the fixed thread name "cleanLogFileTask", so two instances with
 * the same name compare equal.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.log.ObLogFileProcessor;

public class ObCleanLogFileTask extends ObTask {
    private static final Log logger = LogFactory.getLog("taskLogger");

    public ObCleanLogFileTask(boolean repeat, long intervalMs) {
        // The init flag is left false; only the repeat flag and interval come from the caller.
        super(repeat, intervalMs, "cleanLogFileTask", PerfStateName.CLEAN_LOG_FILE_TASK);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean bret = true;
        try {
            ObLogFileProcessor logProcessor = ObLogFileProcessor.getInstance();
            logProcessor.cleanLogFile();
        } catch (Exception e) {
            // Returning false rather than rethrowing means ObTask.run logs a warning, not an
            // error, for this failure.
            bret = false;
            logger.warn(String.format("fail to cleanup logfile, errMsg=%s", e.getMessage()), e);
        }
        return bret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObCleanLogFileTask [intervalMs=").append(this.getInterval()).append("]");
        return sb.toString();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same single-field formula as equals, so equal tasks hash alike.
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
        ObCleanLogFileTask other = (ObCleanLogFileTask) obj;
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

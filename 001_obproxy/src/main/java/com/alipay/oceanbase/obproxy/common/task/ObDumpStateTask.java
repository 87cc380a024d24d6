/*
 * Scheduled task that dumps the global statistics and then the per-database statistics through the
 * singleton ObStatProcessor. ObTask.run times each execution under DUMP_STATE_TASK. Unlike the
 * fixed-name tasks, the caller supplies the thread name, so equals and hashCode distinguish
 * instances by that name alone. Any exception is logged and reported as false.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

/**
 * dump stat task
 */
public class ObDumpStateTask extends ObTask {
    private static final Log logger = LogFactory.getLog("taskLogger");

    public ObDumpStateTask(boolean repeat, long intervalMs, String name) {
        super(repeat, intervalMs, name, PerfStateName.DUMP_STATE_TASK);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean bret = true;
        try {
            ObStatProcessor statProcessor = ObStatProcessor.getInstance();
            // If dumpStat throws, dumpDbLevelStat is skipped for this run, because both share one
            // try block.
            statProcessor.dumpStat();
            statProcessor.dumpDbLevelStat();
        } catch (Exception e) {
            bret = false;
            // Only the exception and a fixed message are logged; the interval and name appear
            // through ObTask.run's own warning.
            logger.warn("fail to dump stat", e);
        }
        return bret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObDumpStateTask [intervalMs=").append(this.getInterval()).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equal names give equal hashes, as equals requires.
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
        ObDumpStateTask other = (ObDumpStateTask) obj;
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

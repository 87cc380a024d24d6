/*
 * Base thread for scheduled work. Subclasses supply init() and execute(), and run() wraps execute
 * with logging and timing. run() takes a timestamp before execute and another in a finally block,
 * then records the difference under the task's PerfStateName when one is set. A false result is
 * logged as a warning and an exception as an error, so neither escapes run(). When repeat is
 * false, run() finally asks ObTaskThread to remove the task, and a failure of that removal is
 * logged as well.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.InitializeFailedException;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

/**
 * base class of scheduled tasks
 */
public abstract class ObTask extends Thread {
    private static final Log logger     = LogFactory.getLog("taskLogger");

    /**
     * Subclasses whose init() does nothing set this to true in their constructors; isInit exposes
     * it.
     */
    protected boolean        init       = false;
    protected boolean        repeat     = false;
    protected long           intervalMs = 0;
    /**
     * When null, no timing statistic is recorded for the task.
     */
    protected PerfStateName  stateName  = null;

    public ObTask() {
        // do nothing
    }

    /**
     * The name is set through Thread.setName, and the subclasses' equals and hashCode rely on it.
     */
    public ObTask(boolean repeat, long intervalMs, String name, PerfStateName stateName) {
        this.repeat = repeat;
        this.intervalMs = intervalMs;
        this.setName(name);
        this.stateName = stateName;
    }

    @Override
    public void run() {
        // The start time is read before the try block so the finally block can always compute the
        // elapsed time, even when execute throws.
        long executeBeginUS = TimeUtils.getNanoTimeUs();
        try {
            if (this.execute()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("succ to execute task, task=%s/%s", this.getName(),
                            this));
                }
            } else {
                logger.warn("fail to execute task: " + this.getName() + "/" + this);
            }
        } catch (Exception e) {
            logger.error("runtime exception: " + this.getName() + "/" + this, e);
        } finally {
            // stat
            long executeEndUS = TimeUtils.getNanoTimeUs();
            if (null != this.stateName) {
                // The stat processor receives the difference between the two
                // TimeUtils.getNanoTimeUs readings.
                ObStatProcessor.getInstance().increment(this.stateName,
                        executeEndUS - executeBeginUS);
            }

            // if task is not repeat,then remove it from store
            if (!this.isRepeat()) {
                // Removal runs even when execute failed or threw, because it sits in the finally
                // block.
                try {
                    ObTaskThread taskThread = ObTaskThread.getInstance();
                    taskThread.removeTask(this);
                } catch (Exception e) {
                    logger.error(
                            "fail to remove task from ObTaskThread: " + this.getName() + "/" + this,
                            e);
                }
            }
        }

    }

    public abstract boolean init() throws InitializeFailedException;

    public abstract boolean execute();

    public void setInterval(long interval) {
        this.intervalMs = interval;
    }

    public long getInterval() {
        return this.intervalMs;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isRepeat() {
        return repeat;
    }
}

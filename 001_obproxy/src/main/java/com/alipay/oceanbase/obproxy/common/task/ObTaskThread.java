/*
 * Runs one-shot and repeating ObTask jobs on a single pool of ten scheduler threads, exposed as a
 * process-wide singleton. A map from each task to its ScheduledFuture is the only record of what
 * is scheduled. Each public method that reads or changes that map first takes the same
 * ReentrantLock, so adding, rescheduling, removing and clearing never interleave. Tasks are keyed
 * by ObTask equality, so adding an equal task again keeps the first schedule. Removal cancels the
 * future without interrupting a run already in progress, then drops the map entry.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.thread.ObClientThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ObTaskThread {
    private static final Log      logger    = LogFactory.getLog("taskLogger");
    /**
     * Ten core threads are shared by every task; threads are built by ObClientThreadFactory, which
     * is given the label ObTaskThread.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10 , new ObClientThreadFactory("ObTaskThread"));
    /**
     * Guarded by lock; holds one future per task, and that future is replaced in place when the
     * interval changes.
     */
    private Map<ObTask, ScheduledFuture<?>> taskMap = new HashMap<ObTask, ScheduledFuture<?>>();
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static ObTaskThread instance = new ObTaskThread();

    private ObTaskThread(){}

    public static ObTaskThread getInstance(){
        return instance;
    }

    /**
     * add a new task, if one task does not exist, add it.
     * @return true means succ, otherwise fail
     */
    public boolean addTask(ObTask task) {
        boolean ret = false;
        ScheduledFuture<?> sf = null;
        try {
            lock.lock();
            // An equal task that is already scheduled counts as success, so registering twice is
            // harmless and does not restart its timer.
            if (taskMap.containsKey(task)) {
                logger.info(String.format("the same task already exist:%s", task));
                ret = true;
            } else {
                // A repeating task first runs after one interval, then waits that interval after
                // each run ends; with 30000 ms it runs about 30 s after adding and 30 s after each
                // completion. A one-shot task runs once after the interval.
                if (task.isRepeat()) {
                    sf = scheduler.scheduleWithFixedDelay(task,
                            task.getInterval(), task.getInterval(), TimeUnit.MILLISECONDS);
                } else {
                    sf = scheduler.schedule(task, task.getInterval(), TimeUnit.MILLISECONDS);
                }
                if (null != sf) {
                    ScheduledFuture<?> oldSf = taskMap.put(task, sf);
                    logger.info(String.format("succ to add task=%s", task));
                    // A returned previous future is cancelled, so at most one schedule per task
                    // stays live.
                    if (oldSf != null) {
                        //should not happen
                        logger.error(String.format("this task should not exist, task=%s, sf=%s", task, sf));
                        oldSf.cancel(false);
                    }
                    ret = true;
                }
            }
        } catch (RejectedExecutionException e) {
            // A rejected submission, or a non-positive interval on a repeating task (which
            // scheduleWithFixedDelay refuses), ends here with ret still false and nothing added to
            // the map.
            logger.error(String.format("excutor reject to add new task:%s",
                    task), e);
        } catch (IllegalArgumentException e) {
            logger.error(String.format("invalid argument: task:%s", task), e);
        } finally {
            lock.unlock();
        }
        return ret;
    }

    public void removeTask(ObTask task) {
        try {
            lock.lock();
            if (cancelTask(task)) {
                logger.info(String.format("succ to remove task:%s", task));
            } else {
                logger.error(String.format("fail to cancel task:%s", task));
            }
        } finally {
            try {
                // The entry is dropped whatever cancelTask reported, and the lock is released only
                // after that removal.
                taskMap.remove(task);
            } finally {
                lock.unlock();
            }
        }
    }

    //try to cancel the scheduledtask of this task
    private boolean cancelTask(ObTask task) {
        // Callers must already hold lock. cancel(false) lets a running execution finish. A false
        // cancel still counts as success when the future is already done or cancelled, as for a
        // one-shot task that has fired. A task with no entry also counts as success, so removing
        // an unknown task is not an error.
        boolean ret = false;
        ScheduledFuture<?> sf = taskMap.get(task);
        if (sf != null) {
            if (sf.cancel(false)) {
                ret = true;
            } else if (!sf.isCancelled() && !sf.isDone()) {
                logger.error(String.format("ScheduledTask cannot be cancelled, and its state is not done or cancelled, %s", task));
            } else {
                ret = true;
            }
        } else {
            logger.info(String.format("task does not exist %s", task));
            //means this task does not exist
            ret = true;
        }
        return ret;
    }

    public boolean updateTaskInterval(ObTask task ,long intervalMs) {
        boolean ret = false;
        try {
            lock.lock();
            //cancel the old ScheduledFuture
            ScheduledFuture<?> sf = taskMap.get(task);
            if (sf != null) {
                // An unchanged interval is a no-op success; a non-positive one is refused before
                // the old schedule is touched.
                if (intervalMs == task.getInterval()) {
                    ret = true;
                    logger.info(String.format("the same interval, no need update, task:%s", task));
                } else if (intervalMs <= 0) {
                    logger.warn(String.format("invalid intervalMs for the task, intervalMs=%d, task:%s", intervalMs, task));
                } else {
                    // The old future is cancelled first; if that fails, the old schedule and map
                    // entry stay as they were and ret stays false. The replacement always uses
                    // scheduleWithFixedDelay, even for a task added as one-shot, with the new
                    // value as both initial delay and period: moving from 30000 to 5000 ms gives a
                    // first run about 5 s after this call.
                    if (sf.cancel(false)) {
                        //add new task to taskMap
                        sf = scheduler.scheduleWithFixedDelay(task,intervalMs, intervalMs, TimeUnit.MILLISECONDS);
                        if (null != sf) {
                            //the old scheduledfuture of task will be coverd succ
                            taskMap.put(task, sf);
                            task.setInterval(intervalMs);
                            ret = true;
                            if (logger.isDebugEnabled()) {
                                logger.debug(String.format("succ to update task interval, task=%s, new intervalMs=%d", task, intervalMs));
                            }
                        }
                    } else {
                        logger.warn(String.format("fail to cancel task:%s", task));
                    }
                }
            } else {
                logger.warn(String.format("can't find task in taskMap, %s", task));
            }
        } catch (RejectedExecutionException e) {
            logger.error(String.format("excutor reject to add new task:%s",
                    task), e);
        } catch (IllegalArgumentException e) {
            logger.error(String.format("invalid argument, task delay=%d", intervalMs));
        } finally {
            lock.unlock();
        }
        return ret;
    }


    public int getTaskCount() {
        int count = 0;
        try {
            lock.lock();
            count = taskMap.size();
        } finally {
            lock.unlock();
        }
        return count;
    }

    /**
     * Cancels every tracked future, ignoring each cancel result, then empties the map; the lock is
     * held throughout, so no task can be added halfway through.
     */
    public void clearAllTask() {
        try {
            lock.lock();
            for(ObTask task : taskMap.keySet()) {
                cancelTask(task);
            }
            taskMap.clear();
        } catch (UnsupportedOperationException e) {
            logger.error(String.format("clear taskMap error %s", e.getMessage()));
        } finally {
            lock.unlock();
        }
    }
}

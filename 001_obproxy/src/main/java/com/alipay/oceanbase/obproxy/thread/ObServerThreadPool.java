/*
 * Stores the create and destroy schedulers of one server group, the thread counts they were built
 * with, and a usage count. ObServerThreadPoolManager sets the schedulers once when it builds the
 * pool. The manager then raises and lowers the usage count under its own lock as addresses take
 * and release the pool. That counter has no synchronization of its own, so every change must go
 * through that lock. dumpThredPoolInfo and toString only read the state for logging.
 */
package com.alipay.oceanbase.obproxy.thread;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Encapsulates the schedulers and thread counts which the DataSources use for creating and
 * destroying DruidDataSource instances.
 *
 */
public class ObServerThreadPool {
  private ScheduledExecutorService   createScheduler        = null;
  private ScheduledExecutorService   destroyScheduler       = null;
  /**
   * Number of getThreadPool calls not yet matched by removeThreadPool, summed over every address
   * that shares this pool. Zero means idle; a negative value is logged by the manager as
   * unexpected.
   */
  private int                        usedCount              = 0;
  /**
   * Recorded exactly as passed to the executors. When the two schedulers are shared,
   * destroyThreadCount equals createThreadCount.
   */
  private int                        createThreadCount      = 0;
  private int                        destroyThreadCount     = 0;
  private static final Log           logger                 = LogFactory
                                                                .getLog("commonLogger");

  public void incUsedCount() {
    ++usedCount;
    logger.info("incUsedCount, usedCount = " + usedCount);
  }

  public void descUsedCount() {
    --usedCount;
    logger.info("descUsedCount, usedCount = " + usedCount);
  }

  /**
   * True only when both schedulers are set and are the very same executor object, which the
   * manager arranges when the shared-pool setting is on. Two distinct executors, or a missing one,
   * give false.
   */
  public boolean isUseTheSameThreadPool() {
    return null != createScheduler && null != destroyScheduler
        && createScheduler == destroyScheduler;
  }

  public ScheduledExecutorService getCreateScheduler() {
    return createScheduler;
  }

  public void setCreateScheduler(ScheduledExecutorService createScheduler) {
    this.createScheduler = createScheduler;
  }

  public ScheduledExecutorService getDestroyScheduler() {
    return destroyScheduler;
  }

  public void setDestroyScheduler(ScheduledExecutorService destroyScheduler) {
    this.destroyScheduler = destroyScheduler;
  }

  public int getUsedCount() {
    return usedCount;
  }

  public int getCreateThreadCount() {
    return createThreadCount;
  }

  public void setCreateThreadCount(int createThreadCount) {
    this.createThreadCount = createThreadCount;
  }

  public int getDestroyThreadCount() {
    return destroyThreadCount;
  }

  public void setDestroyThreadCount(int destroyThreadCount) {
    this.destroyThreadCount = destroyThreadCount;
  }
  public String dumpThredPoolInfo() {
	  // -1 marks a value that could not be read because the scheduler is unset. The destroy values
	  // below use the same sentinel.
	  int createCorePoolSize = -1;
	  long createTaskCount = -1;
	  int createPoolSize = -1;
	  int createActiveCount = -1;
	  int createQueueTaskCount = -1;
	  
	  if(null != createScheduler)
	  {
		  // The cast relies on the scheduler being a ScheduledThreadPoolExecutor, which is what
		  // Executors.newScheduledThreadPool returns. Any other implementation would throw
		  // ClassCastException here.
		  ThreadPoolExecutor 
		  	executor = (ScheduledThreadPoolExecutor) createScheduler;
		  
		  createCorePoolSize = executor.getCorePoolSize();  
		  // getTaskCount is an approximate total of all tasks ever scheduled, while the queue size
		  // below counts only tasks still waiting.
		  createTaskCount = executor.getTaskCount();
		  createPoolSize = executor.getPoolSize();
		  createActiveCount = executor.getActiveCount();
		  if(null != executor.getQueue())
		  {
			  createQueueTaskCount = executor.getQueue().size();
		  }
	  }
	  
	  int destroyCorePoolSize = -1;
	  long destroyTaskCount = -1;
	  int destroyPoolSize = -1;
	  int destroyActiveCount = -1;
	  int destroyQueueTaskCount = -1;
	  if(null != destroyScheduler)
	  {
		  // When the schedulers are shared, these figures repeat the create figures, since both
		  // sets of reads go to the same executor.
		  ThreadPoolExecutor executor= (ScheduledThreadPoolExecutor) destroyScheduler;
		  destroyCorePoolSize = executor.getCorePoolSize();
		  destroyTaskCount = executor.getTaskCount();
		  destroyPoolSize = executor.getPoolSize();
		  destroyActiveCount = executor.getActiveCount();
		  if(null != executor.getQueue())
		  {
			  destroyQueueTaskCount = executor.getQueue().size();
		  }
		  
	  }
	  
	  // Builds one comma-separated line of key=value pairs, such as
	  // useCount=2,createScheduler=...,destroyThreadCount=4, with no trailing comma.
	  StringBuffer buffer = new StringBuffer();
	  buffer.append("useCount=").append(usedCount).append(",")
	  .append("createScheduler=").append(createScheduler).append(",")
	  .append("createSchedulerCoreThreadSize=").append(createCorePoolSize).append(",")
	  .append("createSchedulerCorePoolSize=").append(createCorePoolSize).append(",")
	  .append("createSchedulerTaskCount=").append(createTaskCount).append(",")
	  .append("createSchedulerPoolSize=").append(createPoolSize).append(",")
	  .append("createSchedulerActiveCount=").append(createActiveCount).append(",")
	  .append("createSchedulerQueueTaskCount=").append(createQueueTaskCount).append(",")
	  .append("destroyScheduler=").append(destroyScheduler).append(",")
	  .append("destroySchedulerCorePoolSize=").append(destroyCorePoolSize).append(",")
	  .append("destroySchedulerTaskCount=").append(destroyTaskCount).append(",")
	  .append("destroySchedulerPoolSize=").append(destroyPoolSize).append(",")
	  .append("destroySchedulerActiveCount=").append(destroyActiveCount).append(",")
	  .append("destroySchedulerQueueTaskCount=").append(destroyQueueTaskCount).append(",")
	  .append("createThreadCount=").append(createThreadCount).append(",")
	  .append("destroyThreadCount=").append(destroyThreadCount);
	  
	  
	  return buffer.toString();
  }

  @Override
  public String toString() {
    return "ObServerThreadPool [createScheduler=" + createScheduler
        + ", destroyScheduler=" + destroyScheduler + ", usedCount=" + usedCount
        + ", createThreadCount=" + createThreadCount + ", destroyThreadCount="
        + destroyThreadCount + "]";
  }
}

/*
 * Maps each server address to a shared ObServerThreadPool, so that each run of new addresses, up
 * to the configured group size, reuses one set of create and destroy schedulers. getThreadPool
 * looks up or assigns a pool and raises its usage count. removeThreadPool lowers that count but
 * keeps the mapping, so the address later gets the same pool again. obServerThreadPoolCount tracks
 * pools with at least one user, and all writes happen under one ReentrantLock. The class is a
 * process-wide singleton reached through getInstance.
 */
package com.alipay.oceanbase.obproxy.thread;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class ObServerThreadPoolManager {
  /**
   * Entries are only removed by reset, so an address keeps its pool even after the pool's usage
   * drops to zero.
   */
  private Map<ObServerAddr, ObServerThreadPool> threadPoolMap               = new ConcurrentHashMap<ObServerAddr, ObServerThreadPool>();
  /**
   * Pool created most recently. New addresses join it until the group is full.
   */
  private ObServerThreadPool        lastUsedTreadPool         = null;
  /**
   * Shared by every pool this manager creates. ObClientThreadFactory numbers threads with one
   * static counter, so numbers run on across both factories, e.g. Global-Druid-Create-Thread1
   * followed by Global-Druid-Destroy-Thread2.
   */
  private ObClientThreadFactory     druidCreateThreadFactory  = new ObClientThreadFactory(
                                                                  "Global-Druid-Create-Thread");
  private ObClientThreadFactory     druidDestroyThreadFactory = new ObClientThreadFactory(
                                                                  "Global-Druid-Destroy-Thread");
  private int                       obServerThreadPoolCount   = 0;
  private ReentrantLock             lock                      = new ReentrantLock();

  private static final Log          logger                    = LogFactory
                                                                  .getLog("commonLogger");
  private static ObServerThreadPoolManager manager             = new ObServerThreadPoolManager();

  private ObServerThreadPoolManager() {
  }

  public static ObServerThreadPoolManager getInstance() {
    return manager;
  }

  /**
   * Read without the lock. An unknown address gives 0; otherwise the value is the pool's total
   * across every address sharing it.
   */
  public int getUseCount(ObServerAddr addr) {
    int useCount = 0;
    ObServerThreadPool pool = threadPoolMap.get(addr);
    if (null != pool) {
      useCount = pool.getUsedCount();
    }
    return useCount;
  }

  public boolean isUseTheSameThreadPool(ObServerAddr addr) {
    boolean use = false;
    ObServerThreadPool pool = threadPoolMap.get(addr);
    if (null != pool) {
      use = pool.isUseTheSameThreadPool();
    }
    return use;
  }

  public int getCreateThreadCount(ObServerAddr addr) {
    int createThreadCount = 0;
    ObServerThreadPool pool = threadPoolMap.get(addr);
    if (null != pool) {
      createThreadCount = pool.getCreateThreadCount();
    }
    return createThreadCount;
  }
  
  public String getThreadPoolInfo(ObServerAddr addr) {
	    String info = "";
	    ObServerThreadPool pool = threadPoolMap.get(addr);
	    if (null != pool) {
	      info = pool.dumpThredPoolInfo();
	    }
	    return info;
	  }

  public int getDestroyThreadCount(ObServerAddr addr) {
    int destroyThreadCount = 0;
    ObServerThreadPool pool = threadPoolMap.get(addr);
    if (null != pool) {
      destroyThreadCount = pool.getDestroyThreadCount();
    }
    return destroyThreadCount;
  }

  /**
   * Clears all bookkeeping. Because lastUsedTreadPool becomes null, the next new address starts a
   * fresh group.
   */
  public void reset() {
    lock.lock();
    try {
      threadPoolMap.clear();
      lastUsedTreadPool = null;
      obServerThreadPoolCount = 0;
    } finally {
      lock.unlock();
    }
  }

  public ObServerThreadPool getThreadPool(ObServerAddr addr)
      throws SQLException {
    ObServerThreadPool pool = null;
    if (null == addr || !addr.isValid()) {
      throw new SQLException(String.format(
          "invalid addr, can not get thread poll, addr=%s", addr));
    }

    lock.lock();
    try {
      // Snapshot taken before any creation, so the check below can tell whether
      // getServerThreadPool has just counted a new pool.
      int poolCount = obServerThreadPoolCount;
      pool = threadPoolMap.get(addr);
      if (null == pool && null != (pool = getServerThreadPool(addr))) {
        threadPoolMap.put(addr, pool);
      }
      if (null != pool) {
        // Counts a pool again when it had dropped to zero users and was not created in this call.
        // Trace: a new address creates a pool, taking the count from 0 to 1 and usage to 1.
        // removeThreadPool brings both back to 0. A later call for the same address finds usage 0
        // with the count unchanged, so the count returns to 1.
        if (0 == pool.getUsedCount() && poolCount == obServerThreadPoolCount) {
          ++obServerThreadPoolCount;
        }
        pool.incUsedCount();
      }
    } finally {
      lock.unlock();
    }
    return pool;
  }

  public boolean removeThreadPool(ObServerAddr addr) throws SQLException {
    if (null == addr || !addr.isValid()) {
      throw new SQLException(String.format(
          "invalid addr, can not get thread poll, addr=%s", addr));
    }
    boolean removeSucc = false;
    ObServerThreadPool pool = null;

    lock.lock();
    try {
      pool = threadPoolMap.get(addr);
      if (null != pool) {
        pool.descUsedCount();
        // The last user is gone, so the pool stops counting as in use. It stays mapped, so its
        // address, or the next address of its group, reuses it.
        if (0 == pool.getUsedCount()) {
          logger
              .info(String.format("no none use this threadpool[%s]", pool));
          --obServerThreadPoolCount;
        } else if (pool.getUsedCount() < 0) {
          logger
              .error(String
                  .format("pool count < 0, unexpected, threadpool[%s]", pool));
        }
        removeSucc = true;
      }
    } finally {
      lock.unlock();
    }
    return removeSucc;
  }

  // every serverCountPerGroup servers share one newly created thread pool
  private ObServerThreadPool getServerThreadPool(ObServerAddr addr) {
    ObServerThreadPool pool = null;
    int serverCountPerGroup = ObGlobalConfig.getInstance()
        .getServerCountPerGroup();
    // Runs under getThreadPool's lock, before the new address is put in the map. With
    // serverCountPerGroup 3, addresses found at map sizes 0, 3 and 6 create pools, while those at
    // sizes 1, 2, 4 and 5 join lastUsedTreadPool. The value must be positive, because zero makes
    // the modulo throw ArithmeticException.
    if (0 == threadPoolMap.size() % serverCountPerGroup
        || null == lastUsedTreadPool) {
      pool = createServerThreadPool(addr);
      ++obServerThreadPoolCount;
      logger.info(String.format(
          "create server thread pool succ, serverCountPerGroup=%d, %s",
          serverCountPerGroup, pool));
      lastUsedTreadPool = pool;
    } else {
      pool = lastUsedTreadPool;
    }
    return pool;
  }

  private ObServerThreadPool createServerThreadPool(ObServerAddr addr) {
    ObServerThreadPool pool = new ObServerThreadPool();
    boolean useTheSameThreadPool = ObGlobalConfig.getInstance()
        .isUseTheSameThreadPool();
    int createThreadCount = ObGlobalConfig.getInstance()
        .getCreateThreadCountPerServerGroup();
    ScheduledExecutorService createScheduler = Executors
        .newScheduledThreadPool(createThreadCount, druidCreateThreadFactory);
    pool.setCreateScheduler(createScheduler);
    pool.setCreateThreadCount(createThreadCount);

    int destroyThreadCount = 0;
    ScheduledExecutorService destroyScheduler = null;
    // With the shared setting, the destroy scheduler is the create executor itself, so creation
    // and destruction tasks compete for the same createThreadCount threads.
    if (useTheSameThreadPool) {
      destroyThreadCount = createThreadCount;
      destroyScheduler = createScheduler;
    } else {
      destroyThreadCount = ObGlobalConfig.getInstance()
          .getDestroyThreadCountPerServerGroup();
      destroyScheduler = Executors.newScheduledThreadPool(destroyThreadCount,
          druidDestroyThreadFactory);
    }
    pool.setDestroyScheduler(destroyScheduler);
    pool.setDestroyThreadCount(destroyThreadCount);
    return pool;
  }

  public int getObServerThreadPoolCount() {
    return obServerThreadPoolCount;
  }

  public int getObServerAddrCount() {
    return threadPoolMap.size();
  }
}

/*
 * Keeps one cached cluster resource per cluster name in a process-wide singleton, together with
 * the last root-service URL recorded for each name. Lookups read the concurrent map without
 * locking. Creation, cleanup, reset and interval updates go through one shared lock, so only one
 * thread builds a resource for a given name. A newly built resource must pass its first
 * server-list refresh and get a periodic refresh task scheduled; otherwise it is removed,
 * destroyed and an SQLException is raised. syncCreateClusterResource retries creation until a
 * resource reports inited or the configured wait runs out, while cleanExpiredClusterResource
 * destroys entries idle past the configured interval.
 */
package com.alipay.oceanbase.obproxy.resource;

import com.alipay.oceanbase.obproxy.common.task.ObCleanClusterResourceTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class ObClusterResourcePool {
  private static final Log logger = LogFactory.getLog("commonLogger");

  // init as cache
  private Map<String, ObClusterResource> pool = new ConcurrentHashMap<String, ObClusterResource>();

  /**
   * Holds the latest rsUrl per cluster. Only reset clears it, and expiry cleanup does not, so
   * getClusterResource can rebuild an expired resource from the URL kept here.
   */
  private Map<String, String> clusterInfo = new ConcurrentHashMap<String, String>();

  private ReentrantLock lock = new ReentrantLock();

  private ObCleanClusterResourceTask crCleanTask = null;

  /**
   * Built eagerly when the class loads, so the constructor registers the clean task once per class
   * loader.
   */
  private static final ObClusterResourcePool INSTANCE = new ObClusterResourcePool();

  private ObClusterResourcePool() {
    init();
  }

  /**
   * get instance.
   * 
   * @return ClusterResourcePool
   */
  public static final ObClusterResourcePool getInstance() {
    return INSTANCE;
  }

  /**
   * reset.
   * 
   */
  public void reset() {
    try {
      lock.lock();
      pool.clear();
      clusterInfo.clear();
    } finally {
      lock.unlock();
    }

  }

  /**
   * init task to clean cluster resource.
   * 
   */
  private void init() {
    // add clean cluster resource task
    final long intervalMs = ObGlobalConfig.getInstance().getCleanClusterResourceInterval(
        TimeUnit.MILLISECONDS);
    // init task into thread pool
    crCleanTask = new ObCleanClusterResourceTask(true, intervalMs);
    // A failed registration is only logged, and crCleanTask stays set, so later interval updates
    // still go to the task thread.
    if (!ObTaskThread.getInstance().addTask(crCleanTask)) {
      logger.warn("fail to add clean cluster resource task");
    }
  }

  /**
   * create cluster resource and wait until it is inited or the max wait time is reached.
   * 
   * @param rsUrl
   * @param clusterName
   * @return the inited cluster resource
   * @throws SQLException
   * @throws IllegalArgumentException
   */
  public ObClusterResource syncCreateClusterResource(String rsUrl, String clusterName)
      throws IllegalArgumentException, SQLException {
    ObClusterResource cr = null;
    long startTimeMs = TimeUtils.getCurrentTimeMs();
    long maxWaitMs = ObGlobalConfig.getInstance().getMaxWaitOfCreateClusterResourceMs();
    while (true) {
      cr = null;
      // The deadline is checked at the top of every pass. A null result skips the sleep and loops
      // straight back, so failures retry without delay until maxWaitMs has passed since the first
      // attempt.
      if ((TimeUtils.getCurrentTimeMs() - startTimeMs) >= maxWaitMs) {
        throw new SQLException(String.format(
            "timeout for creating cluster resource, rsUrl = %s, cluster = %s, timeoutMs = %s",
            rsUrl, clusterName, maxWaitMs));
      }

      try {
        cr = createClusterResource(rsUrl, clusterName);
      } catch (SQLException sqlExp) {
        logger.warn(String.format("fail to create cluster resource, rsUrl = %s, cluster = %s",
            rsUrl, clusterName), sqlExp);
      }

      if (null == cr) {
        logger.error(String.format("fail to create cluster resource, rsUrl = %s, cluster = %s",
            rsUrl, clusterName));
        continue;
      }

      // A resource can be visible in the pool before it is marked inited, because it is put into
      // the map before the refresh completes. A caller that finds it through the lock-free lookup
      // therefore polls every 10 ms here.
      if (cr.isInited()) {
        break;
      } else {
        // sleep 10 ms
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {
          // Restores the interrupt flag before converting the interruption into an SQLException,
          // so callers can still see it.
          Thread.currentThread().interrupt();
          throw new SQLException(String.format(
              "interrupted while waiting for cluster resource, rsUrl = %s, cluster = %s", rsUrl,
              clusterName), e);
        }
      }
    }
    return cr;
  }

  /**
   * create cluster resource for the specific cluster.
   * 
   * @param rsUrl
   * @param clusterName
   * @return
   * @throws IllegalArgumentException
   */
  public ObClusterResource createClusterResource(String rsUrl, String clusterName)
      throws IllegalArgumentException, SQLException {
    // Fast path without the lock. It also throws IllegalArgumentException for a blank name before
    // any lock is taken.
    ObClusterResource cr = directGetClusterResource(clusterName);

    boolean needCheckRslist = false;
    if (null == cr) {
      long beginCreate = 0;
      try {
        lock.lock();

        // Re-checked under the lock, because another thread may have created the resource while
        // this one waited.
        cr = pool.get(clusterName);
        if (null == cr) {
          // create new cluster resource
          logger.info(String.format("will create cluster resource, name=%s, rsUrl=%s", clusterName,
              rsUrl));

          beginCreate = TimeUtils.getNanoTimeUs();
          // This may return null. Nothing is then stored, the creation stat is still recorded, and
          // null is returned to the caller.
          cr = ObClusterResource.createClusterResource(rsUrl, clusterName);

          if (null != cr) {
            pool.put(clusterName, cr);
            clusterInfo.put(clusterName, rsUrl);

            // refresh and add server list refresh task if necessary
            try {
              // A refresh failure is only logged here. Whether the refresh counts as done is
              // decided by isRefreshStateSuccess below.
              cr.getServerProcessor().doRefreshTask();
            } catch (Exception e) {
              logger.warn(String.format(
                  "fail to refresh server list after cr is created, cluster=%s", clusterName), e);
            }

            boolean isRefreshSuccess = isRefreshStateSuccess(cr);

            boolean isAddTaskSuccess = false;
            if (isRefreshSuccess) {
              // The periodic refresh task is scheduled only after the first refresh is judged
              // successful.
              isAddTaskSuccess = cr.getServerProcessor().addRefreshTask();
            }

            if (!isCreateClusterResourceSuccess(isRefreshSuccess, isAddTaskSuccess)) {
              // The resource is removed and destroyed before the exception is thrown, so the next
              // call for this name starts from an empty slot instead of reusing a broken resource.
              removeClusterResource(cr, clusterName);

              throw new SQLException(
                  String
                      .format(
                          "fail to refesh zone/server state or add zone/server state refresh "
                              + "task for this cluster, cluster=%s",
                          clusterName));
            } else {
              // This is set only after both checks pass, and while the lock is still held. It is
              // what the polling loop in syncCreateClusterResource waits for.
              cr.setInited(true);
              logger.info(String.format("succ to create cluster resource, cluster=%s", clusterName));
            }
          }

          // Records the creation time as the difference of two getNanoTimeUs readings.
          ObStatProcessor.getInstance().increment(PerfStateName.CREATE_CLUSTER_RESOURCE,
              (TimeUtils.getNanoTimeUs() - beginCreate));
        } else {
          // Another thread won the race, so the existing resource is treated like a cache hit.
          needCheckRslist = true;
        }
      } catch (IllegalArgumentException argExp) {
        ObStatProcessor.getInstance().increment(PerfStateName.CREATE_CLUSTER_RESOURCE_FAILED,
            (TimeUtils.getNanoTimeUs() - beginCreate));
        throw argExp;
      } catch (SQLException sqlExp) {
        ObStatProcessor.getInstance().increment(PerfStateName.CREATE_CLUSTER_RESOURCE_FAILED,
            (TimeUtils.getNanoTimeUs() - beginCreate));
        throw sqlExp;
      } finally {
        lock.unlock();
      }
    } else {
      needCheckRslist = true;
    }

    // On a cache hit, the access time is renewed and the caller's rsUrl is passed to checkRsList
    // against the existing resource.
    if (needCheckRslist) {
      cr.renewLastAccessTime();
      cr.checkRsList(rsUrl);
      logger.info(String.format("succ to create cluster resource from cache, clusterName=%s, "
          + "rsUrl=%s", clusterName, rsUrl));
    }

    return cr;
  }

  // check whether refresh is success or not
  private boolean isRefreshStateSuccess(ObClusterResource cr) {
    boolean isRefreshSuccess = false;
    // When synchronous creation is disabled, the refresh always counts as successful, whatever the
    // congestion manager reports.
    if (ObGlobalConfig.getInstance().isEnableSyncCreateClusterResource()) {
      isRefreshSuccess = cr.getCongestionManager().isBaseServersAdded();
    } else {
      // not check refresh ok
      isRefreshSuccess = true;
    }
    return isRefreshSuccess;
  }

  /**
   * Returns true only when both flags are true.
   */
  private boolean isCreateClusterResourceSuccess(boolean isRefreshSuccess, boolean isAddTaskSuccess) {
    boolean isSuccess = true;
    if (isRefreshSuccess) {
      if (isAddTaskSuccess) {
        isSuccess = true;
      } else {
        isSuccess = false;
      }
    } else {
      isSuccess = false;
    }
    return isSuccess;
  }

  /*
   * remove cr from hashmap when fail to do the first refresh or fail to add refresh task
   */
  private void removeClusterResource(ObClusterResource cr, String clusterName) {
    logger.warn(String.format("fail to add server state refresh task, "
                              + "this cluster resource will be deleted, cluster=%s", clusterName));
    ObClusterResource deletedCr = null;
    deletedCr = pool.remove(clusterName);

    if (cr != deletedCr) {
      logger.error(String.format(
          "cluster resource is not the same with the one removed from map, cluster=%s",
          clusterName));
      // destroy anyway;
    }
    // The resource passed in is destroyed even if the map held a different one.
    cr.destroy();
  }

  public ObClusterResource getClusterResource(String clusterName) {

    // get cluster resource
    ObClusterResource cr = null;
    cr = directGetClusterResource(clusterName);
    if (null == cr) {
      // Falls back to the stored URL, which is null for a name never seen. An
      // IllegalArgumentException from creation is not caught here and propagates.
      String rsUrl = clusterInfo.get(clusterName);
      try {
        cr = createClusterResource(rsUrl, clusterName);
      } catch (SQLException e) {
        cr = null;
        logger.error(String.format(
            "fail to create cluster resource, cluster=%s, rsUrl=%s, errMsg=%s", clusterName, rsUrl,
            e.getMessage()));
      }
    }
    return cr;
  }

  /**
   * update rs url for specific cluster.
   * 
   * @param clusterName
   * @param rsUrl
   */
  public void updateClusterRsUrl(String clusterName, String rsUrl) {
    // Only the URL is validated. A blank clusterName is stored as given.
    if (StringUtils.isBlank(rsUrl)) {
      throw new IllegalArgumentException(String.format(
          "invalid argument clusterName = %s, rsUrl=%s", clusterName, rsUrl));
    }

    clusterInfo.put(clusterName, rsUrl);
  }

  public ObClusterResource directGetClusterResource(String clusterName) {
    ObClusterResource cr = null;
    // Every successful lookup also renews the access time, so frequent reads keep an entry from
    // expiring.
    if (StringUtils.isBlank(clusterName)) {
      logger.warn(String.format("invalid clusterName=%s", clusterName));
      throw new IllegalArgumentException(String.format("invalid argument clusterName = %s",
          clusterName));
    }

    cr = pool.get(clusterName);
    if (null != cr) {
      cr.renewLastAccessTime();
    }
    return cr;
  }

  public void updateServerRefreshInterval(long intervalMs) {
    try {
      // Holding the lock keeps creation and cleanup from changing the map while the new interval
      // is pushed to each resource's server processor.
      lock.lock();
      ObClusterResource cr = null;
      for (Map.Entry<String, ObClusterResource> entry : pool.entrySet()) {
        cr = entry.getValue();
        if (null != cr) {
          cr.getServerProcessor().updateSsRefreshInterval(intervalMs);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  public void updateCleanClusterResourceTaskInterval(long intervalMs) {
    if (null != crCleanTask) {
      ObTaskThread.getInstance().updateTaskInterval(crCleanTask, intervalMs);
    }
  }

  /**
   * clean the cluster resource that not used for a long time.
   * 
   */
  public void cleanExpiredClusterResource() {
    try {
      // The expiry interval is read in microseconds on every run, so config changes take effect on
      // the next cleanup.
      final long expireIntervalUS = ObGlobalConfig.getInstance()
          .getClusterResourceExpiredInterval(TimeUnit.MICROSECONDS);
      final ObStatProcessor stat = ObStatProcessor.getInstance();

      lock.lock();
      ObClusterResource cr = null;
      final Iterator<Map.Entry<String, ObClusterResource>> it = pool.entrySet().iterator();
      Map.Entry<String, ObClusterResource> entry = null;
      while (it.hasNext()) {
        entry = it.next();
        if (null != entry) {
          cr = entry.getValue();
          if (null != cr && cr.isExpired(expireIntervalUS)) {
            long destroyBeginUS = TimeUtils.getNanoTimeUs();
            // The resource is destroyed first and then dropped through the iterator, which removes
            // exactly the current entry from the concurrent map.
            cr.destroy();
            it.remove();
            stat.increment(PerfStateName.DESTORY_CLUSTER_RESOURCE,
                (TimeUtils.getNanoTimeUs() - destroyBeginUS));

            logger.info(String.format("succ to destory cluster resource, cluster=%s",
                entry.getKey()));
          }
        }
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * set all servers of every cluster resource alive.
   */
  public void setAllServerAlive() {
    // Runs without the lock. It iterates a weakly consistent view, so resources added or removed
    // concurrently may or may not be visited.
    for (Map.Entry<String, ObClusterResource> entry : pool.entrySet()) {
      entry.getValue().getCongestionManager().setAllServerAlive();
    }
  }
}

/*
 * Holds everything one cluster needs: a config-server processor for the rslist, a server-state
 * processor that feeds the congestion manager, and a pooled data source for the proxyro account in
 * the sys tenant. Instances come only from createClusterResource, which validates arguments, loads
 * the rslist, builds the data source, then starts the server-state processor with the congestion
 * manager and config processor. The data source is reference counted: creation holds one
 * reference, and each acquired connection holds another. destroy and releaseProxyroConnection each
 * drop one, and whichever reaches zero destroys the pool. A read/write lock keeps connection
 * acquisition from overlapping destroy, and access timestamps let callers expire idle resources.
 */
package com.alipay.oceanbase.obproxy.resource;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.datasource.DruidProperties;
import com.alipay.oceanbase.obproxy.datasource.ObProxyroDataSource;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;

/**
 * 资源对象, 代表一个集群的数据  
 *   
 */
public class ObClusterResource {

    private static final Log                      logger         = LogFactory
                                                                     .getLog("commonLogger");

    private ObConfigServerProcessor               configProcessor   = null;

    private ObServerStateProcessor                serverProcessor   = null;

    private CongestionManager                     congestionManager = null;

    /**
     * Example: after creation the count is 1, and two acquired connections make it 3. destroy
     * drops it to 2, and releasing both drops it to 0 on the second release, which destroys the
     * pool.
     */
    private AtomicLong                            proxyroDsRefCount = new AtomicLong(0);

    /**
     * destroy takes the write lock while it marks the resource deleted. acquireProxyroConnection
     * takes the read lock, so it never sees a half-destroyed state.
     */
    private ReentrantReadWriteLock                rwlock = new ReentrantReadWriteLock();
    private ObProxyroDataSource                   proxyroDs         = null;
    /**
     * Once true, acquireProxyroConnection returns null instead of a connection.
     */
    private boolean                               isDeleted         = false;

    private String                                clusterName       = "";

    /**
     * Microseconds. The constructor sets it, so a new resource is not treated as expired.
     */
    private Long                                  lastAccessTimeUS  = 0L;

    private Long                                  ldcLocationFreshTimeUs = 0L;                                          

    /**
     * Defaults shared by every cluster's data source. The static block reads the global config
     * once at class load, so later config changes do not reach these values.
     */
    private static final Map<String, String>      PROXYRO_PROPS     = new HashMap<String, String>(
                                                                        10, 0.75f);

   private boolean                               isReadWriteSeparateDeploy = false;

   private boolean                               isInited = false;

    static {
        PROXYRO_PROPS.put(DruidProperties.name.name(),
            "proxyro-DataSource");
        PROXYRO_PROPS
            .put(
                    "connectionProperties",
                    "useServerPrepStmts=false;connectTimeout=500;socketTimeout=5000");

        // Zero initial and minimum idle connections mean the pool opens nothing until a connection
        // is requested.
        PROXYRO_PROPS.put("initialSize", "0");
        PROXYRO_PROPS.put("minIdle", "0");
        PROXYRO_PROPS.put("maxActive", String
            .valueOf(ObGlobalConfig.getInstance().getProxyroMaxActive()));
        PROXYRO_PROPS.put("maxWait", String
            .valueOf(ObGlobalConfig.getInstance().getProxyroMaxWaitMs()));
        PROXYRO_PROPS
            .put("getConnectionTimeout", String.valueOf(ObGlobalConfig
                .getInstance().getProxyroGetConnectionTimeoutMs()));
        PROXYRO_PROPS.put("minEvictableIdleTimeMillis",
            String.valueOf(ObGlobalConfig.getInstance()
                .getProxyroMinEvictableIdleTimeMillis()));
    }

    private ObClusterResource() {
        renewLastAccessTime();
        renewLdcLocationFreshTime();
    }

    /**
     * Expired only when the idle time is strictly greater than the interval. Example: with an
     * interval of 60,000,000 us and a last access 61 s ago, it returns true. A timestamp of 0
     * never expires.
     */
    public boolean isExpired(long expiredIntervalUS) {
        return lastAccessTimeUS > 0
               && TimeUtils.getCurrentTimeUs() - lastAccessTimeUS > expiredIntervalUS;
    }

    /**
     * The server-state processor is stopped first, outside the lock. Then the creation reference
     * is dropped under the write lock.
     */
    public void destroy() {
        if (null != serverProcessor) {
            serverProcessor.destroy();
            serverProcessor = null;
        }

        try {
            rwlock.writeLock().lock();
            isDeleted = true;
            // Reaches zero only if no connections are outstanding; otherwise the last
            // releaseProxyroConnection destroys the pool.
            if (0 == proxyroDsRefCount.decrementAndGet() && null != proxyroDs) {
                long destroyBeginUS = TimeUtils.getNanoTimeUs();
                proxyroDs.destroy();
                proxyroDs = null;
                ObStatProcessor.getInstance().increment(
                        PerfStateName.DESTROY_PROXYRO_DATASOURCE,
                        TimeUtils.getNanoTimeUs() - destroyBeginUS);
            }
        } finally {
            rwlock.writeLock().unlock();
        }
    }

    public static ObClusterResource createClusterResource(String rsUrl,
                                                          String clusterName) throws IllegalArgumentException, SQLException {
        if (StringUtils.isBlank(rsUrl) || StringUtils.isBlank(clusterName)) {
            throw new IllegalArgumentException(String.format(
                "invalid argument rstUrl = %s, clusterName = %s", rsUrl,
                clusterName));
        }

        ObClusterResource cr = new ObClusterResource();

        cr.setClusterName(clusterName);
        cr.congestionManager = new CongestionManager();
        cr.configProcessor = new ObConfigServerProcessor(rsUrl, clusterName);
        // An rslist failure raises SQLException before any data source exists, so nothing needs
        // cleaning up.
        if (!cr.configProcessor.init()) {
            logger.warn(String.format(
                "fail to init rslist, cluster=%s, rsUrl=%s", clusterName,
                rsUrl));
            throw new SQLException(String.format("fail to init rslist, cluster=%s, rsUrl=%s", clusterName, rsUrl));
        }

        // The creation reference is counted right after the pool is built; destroy later drops it.
        cr.proxyroDs = createProxyroDataSource(rsUrl, clusterName);
        cr.proxyroDsRefCount.incrementAndGet();
        // Started last, after the congestion manager and config processor it depends on exist.
        cr.serverProcessor = new ObServerStateProcessor();
        cr.serverProcessor.init(cr.congestionManager, cr.configProcessor,
            clusterName);

        return cr;
    }

    private static ObProxyroDataSource createProxyroDataSource(String rsUrl,
                                                               String clusterName)
                                                                                  throws SQLException {
        // The finally block uses this flag to destroy a partly built pool on any failure,
        // including runtime exceptions from init.
        boolean createSucc = false;

        ObProxyroDataSource ds = null;
        try {
            // Each cluster gets its own copy of the shared defaults, with its cluster name and
            // fixed sys tenant, database and user added.
            Map<String, String> props = new HashMap<String, String>();
            props.putAll(PROXYRO_PROPS);
            props.put("clustername", clusterName);
            props.put("tenantname", "sys");
            props.put("database", "oceanbase");
            props.put("username", "proxyro");
            ds = new ObProxyroDataSource();
            ds.setDataSourceProperties(props);
            ds.setEncryptedPassword("4c1b936b15f3bc5731adb18a2fd0022f");
            ds.setUrl(rsUrl);
            ds.setWeakRead();
            // Only init is timed, and the elapsed time is recorded as a data-source creation stat.
            long createBeginUS = TimeUtils.getNanoTimeUs();
            ds.init();
            createSucc = true;
            ObStatProcessor.getInstance().increment(
                    PerfStateName.CREATE_PROXYRO_DATASOURCE,
                    TimeUtils.getNanoTimeUs() - createBeginUS);
        } catch (SQLException e) {
            throw e;
        } finally {
            if (!createSucc) {
                logger.warn(String.format(
                    "fail to create proxyro datasource, clusterName=%s",
                    clusterName));
                if (null != ds) {
                    ds.destroy();
                    ds = null;
                }
            }
        }
        return ds;
    }
    
    /**
     * Returns null, not an exception, when the resource is deleted or the pool is gone. The
     * reference is counted only for a real connection, inside the read lock, so destroy cannot run
     * in between.
     */
    public Connection acquireProxyroConnection() throws SQLException {
        Connection conn = null;
        try {
            rwlock.readLock().lock();
            if (!isDeleted && null != proxyroDs) {
                conn = proxyroDs.getConnection();
            }
        } catch (SQLException e) {
            logger
                    .warn(
                            String
                                    .format(
                                            "fail to get proxyroConnection, clusterName=%s, errCode=%d, errMsg=%s",
                                            clusterName, e.getErrorCode(), e
                                                    .getMessage()), e);
            throw e;
        } finally {
            if (null != conn) {
                proxyroDsRefCount.incrementAndGet();
            }
            rwlock.readLock().unlock();
        }
        return conn;
    }

    /**
     * A null connection is ignored, which matches acquire not counting nulls and keeps the count
     * balanced. Closing happens first, then the reference is dropped.
     */
    public void releaseProxyroConnection(Connection conn) {
        if (null != conn) {
            long destroyBeginUS = 0L;
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error(String.format(
                    "fail to close proxyrodatasource connection, cluster=%s, errMsg=%s",
                    clusterName, e.getMessage()));
            } finally {
                try {
                    rwlock.readLock().lock();
                    // If this release was the last reference left after destroy, this caller
                    // destroys the pool and records the time taken.
                    if (0 == proxyroDsRefCount.decrementAndGet()
                        && null != proxyroDs) {
                        destroyBeginUS = TimeUtils.getNanoTimeUs();
                        proxyroDs.destroy();
                        proxyroDs = null;
                        ObStatProcessor.getInstance().increment(
                                PerfStateName.DESTROY_PROXYRO_DATASOURCE,
                                TimeUtils.getNanoTimeUs() - destroyBeginUS);
                        logger.info(String.format(
                            "succ to destory proxyro datasource, cluster=%s",
                            clusterName));
                    }
                } finally {
                    rwlock.readLock().unlock();
                }
            }
        }
    }

    /**
     * @return the congestionManager
     */
    public CongestionManager getCongestionManager() {
        return congestionManager;
    }

    /**
     * @param congestionManager the congestionManager to set
     */
    public void setCongestionManager(CongestionManager congestionManager) {
        this.congestionManager = congestionManager;
    }

    /**
     * 是否在当前cluster开启拥塞控制算法
     * @return  
     */
    public boolean isCongestionAvaliable() {
        return congestionManager.isCongestionAvaliable();
    }

    /**
     * @return the configProcessor
     */
    public ObConfigServerProcessor getConfigProcessor() {
        return configProcessor;
    }

    /**
     * @param configProcessor the configProcessor to set
     */
    public void setConfigProcessor(ObConfigServerProcessor configProcessor) {
        this.configProcessor = configProcessor;
    }

    /**
     * @return the serverStateProcess
     */
    public ObServerStateProcessor getServerProcessor() {
        return serverProcessor;
    }

    /**
     * @param serverProcessor the serverStateProcess to set
     */
    public void setServerProcessor(ObServerStateProcessor serverProcessor) {
        this.serverProcessor = serverProcessor;
    }

    /**
     * @return the proxyroDs
     */
    public ObProxyroDataSource getProxyroDs() {
        return proxyroDs;
    }

    /**
     * @param proxyroDs the proxyroDs to set
     */
    public void setProxyroDs(ObProxyroDataSource proxyroDs) {
        this.proxyroDs = proxyroDs;
    }

    /**
     * @return the clusterName
     */
    public String getClusterName() {
        return clusterName;
    }

    /**
     * @param clusterName the clusterName to set
     */
    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    /**
     * @return the lastAccessTime
     */
    public Long getLastAccessTime() {
        return lastAccessTimeUS;
    }

    /**
     * 标记最后访问时间
     */ 
    public void renewLastAccessTime() {
        this.lastAccessTimeUS = TimeUtils.getCurrentTimeUs();
    }

    /**
     * 标记最后ldcLocation更新时间
     */
    public void renewLdcLocationFreshTime() {
        this.ldcLocationFreshTimeUs = TimeUtils.getCurrentTimeUs();
    }

    public boolean isReadWriteSeparateDeploy() {
        return isReadWriteSeparateDeploy;
    }

    public void setReadWriteSeparateDeploy(boolean readWriteSeparateDeploy) {
        isReadWriteSeparateDeploy = readWriteSeparateDeploy;
    }

    /**
     * @return the ldcLocationFreshTime
     */
    public Long getLdcLocationFreshTimeUs() {
        return ldcLocationFreshTimeUs;
    }

    /**
     * 检查rsList
     * case 1: url与当前相同, 通过configProcessor.getRsList()获取rsList
     * case 2: url不同, 通过configProcessor.getRsList(url)获取rsList, 成功后更新url
     * @param url
     * @throws SQLException
     */
    public void checkRsList(String url) throws SQLException {
        // Without a config processor, there is nothing to fetch an rslist from.
        if (null == configProcessor) {
            throw new SQLException(String.format("config server processor is null, cluster=%s, url=%s",
                                                 clusterName, url));
        }
        // A url equal to the processor's current url reuses it; any other url is fetched
        // explicitly.
        boolean isNewUrl = !url.equals(configProcessor.getUrl());
        List<ReplicaLocation> rsList = null;
        if (!isNewUrl) {
            rsList = configProcessor.getRsList();
        } else {
            rsList = configProcessor.getRsList(url);
        }
        // A null or empty rslist fails the check and leaves the stored url unchanged.
        if (null == rsList || rsList.isEmpty()) {
            throw new SQLException(String.format("fail to get rslist, cluster=%s, url=%s",
                                                 clusterName, url));
        }
        // The new url is stored, both in the processor and in the resource pool's record for this
        // cluster, only after it has produced a non-empty rslist.
        if (isNewUrl) {
            configProcessor.setUrl(url);
            ObClusterResourcePool.getInstance().updateClusterRsUrl(clusterName, url);
        }
    }

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean inited) {
        isInited = inited;
    }
}

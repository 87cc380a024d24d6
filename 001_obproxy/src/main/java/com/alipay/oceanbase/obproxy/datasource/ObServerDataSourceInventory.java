package com.alipay.oceanbase.obproxy.datasource;

import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.common.task.ObPreCreateConnectionTask;
import com.alipay.oceanbase.obproxy.common.task.ObTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.DataSourceLocation;
import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.route.ObRouteMode;
import com.alipay.oceanbase.obproxy.route.ObRouteStrategyEnum;
import com.alipay.oceanbase.obproxy.stat.ObPerfStateKey;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.thread.ObClientThreadFactory;
import com.alipay.oceanbase.obproxy.thread.ObServerThreadPool;
import com.alipay.oceanbase.obproxy.thread.ObServerThreadPoolManager;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * The per-group-datasource registry of per-server pools. It holds the group's properties (the
 * map handed over by ObGroupDataSource, so later changes to that map are seen here), creates one
 * pool per server address on first use, pushes property reloads to every pool, dumps pool status
 * and destroys the pools.
 */
public class ObServerDataSourceInventory {

    private static final Log                                         logger                          = LogFactory
                                                                                                         .getLog("commonLogger");
    private static final Log                                         dsStatusLogger                  = LogFactory
                                                                                                         .getLog("dsStatusLogger");
    private static final AtomicLong                                  INVENTORY_ID_COUNTER            = new AtomicLong(0);
    /**
     * Shared by all inventories, sized by ObGlobalConfig.globalPreCreateThreadCount on first use.
     */
    private static ExecutorService                                   preCreateExecutor               = null;

    private final long                                               inventoryId                     = INVENTORY_ID_COUNTER
                                                                                                         .incrementAndGet();
    private volatile Map<String, String>                             props                           = new HashMap<String, String>();
    private final ConcurrentHashMap<ObServerAddr, ObServerDataSourceHolder> holders                  = new ConcurrentHashMap<ObServerAddr, ObServerDataSourceHolder>();
    /**
     * One lock per address, so a slow pool creation only blocks callers of the same server.
     */
    private final ConcurrentHashMap<ObServerAddr, Object>            createLocks                     = new ConcurrentHashMap<ObServerAddr, Object>();
    private final AtomicLong                                         groupConnectionCount            = new AtomicLong(0);
    private ObPerfStateKey                                           perfStateKey                    = new ObPerfStateKey();

    private volatile ObReadConsistencyEnum                           readConsistencyEnum             = ObReadConsistencyEnum.INVALID;
    private volatile ObRouteStrategyEnum                             routePolicyEnum                 = ObRouteStrategyEnum.INVALID;
    private volatile ObRouteMode                                     routeMode                       = ObRouteMode.INVALID_ROUTE_MODE;
    private volatile boolean                                         enableLDC                       = true;
    private volatile boolean                                         asyncPreCreateDataSource        = false;
    private volatile boolean                                         preCreateAllConnectionsComplete = false;
    private volatile boolean                                         preCreateAllConnectionsSucc     = false;
    private volatile boolean                                         destroyed                       = false;
    private ObTask                                                   dumpStatusTask                  = null;

    /**
     * Keeps the map itself, not a copy: init adds the connection attributes to it afterwards.
     */
    public void setDatasourceProps(Map<String, String> props) {
        this.props = props;
        ObPerfStateKey key = new ObPerfStateKey();
        key.setClusterName(getClusterName());
        key.setTenantName(getTenantName());
        key.setDatabaseName(getDatabaseName());
        this.perfStateKey = key;
        this.destroyed = false;
    }

    public String getClusterName() {
        return props.get("clustername");
    }

    public String getTenantName() {
        return props.get("tenantname");
    }

    public String getUserName() {
        return props.get("username");
    }

    public String getDatabaseName() {
        return props.get("database");
    }

    public String getConnectProperties() {
        return props.get("connectionProperties");
    }

    public boolean isPasswordExist() {
        return StringUtils.isNotEmpty(props.get("password"));
    }

    private long getLongProperty(String name, long defaultValue) {
        String value = props.get(name);
        return StringUtils.isBlank(value) ? defaultValue : Long.parseLong(value.trim());
    }

    public long getMaxActive() {
        return getLongProperty("maxActive", Long.parseLong(DruidProperties.maxActive.getDefaultValue()));
    }

    public long getTotalMaxActive() {
        return getLongProperty("totalMaxActive", getMaxActive());
    }

    /**
     * The group-level wait for a connection slot and for the retry loop, 2000 ms by default.
     */
    public long getMaxWaitMs() {
        return getLongProperty("maxWait", 2000L);
    }

    /**
     * The wait of one server pool for a connection (the pool's maxWait).
     */
    public long getConnectionTimeoutMs() {
        return getLongProperty("getConnectionTimeout",
            Long.parseLong(DruidProperties.getConnectionTimeout.getDefaultValue()));
    }

    public long getInventoryId() {
        return inventoryId;
    }

    public String getInventoryName() {
        return String.format("%s:%s:%s:%s[%d]", getClusterName(), getTenantName(), getUserName(),
            getDatabaseName(), inventoryId);
    }

    public ObPerfStateKey getPerfStateKey() {
        return perfStateKey;
    }

    public AtomicLong getGroupConnectionCount() {
        return groupConnectionCount;
    }

    /**
     * Returns the pool of the server, creating it on first use. Concurrent callers for one server
     * get the same holder; a failed creation is thrown and retried by the next caller.
     */
    public ObServerDataSourceHolder getDataSource(ObServerAddr addr) throws SQLException {
        ObServerDataSourceHolder holder = holders.get(addr);
        if (null != holder) {
            return holder;
        }
        Object lock = createLocks.computeIfAbsent(addr, k -> new Object());
        synchronized (lock) {
            holder = holders.get(addr);
            if (null == holder) {
                if (destroyed) {
                    throw new SQLException(String.format(
                        "inventory has been destroyed, inventory=%s, addr=%s", getInventoryName(),
                        addr));
                }
                holder = createDataSource(addr);
                holders.put(addr, holder);
            }
        }
        return holder;
    }

    private ObServerDataSourceHolder createDataSource(ObServerAddr addr) throws SQLException {
        long beginUs = TimeUtils.getNanoTimeUs();
        ObServerThreadPool pool = ObServerThreadPoolManager.getInstance().getThreadPool(addr);
        ScheduledExecutorService createScheduler = null == pool ? null : pool.getCreateScheduler();
        ScheduledExecutorService destroyScheduler = null == pool ? null : pool.getDestroyScheduler();
        DataSourceLocation location = new DataSourceLocation(addr, getDatabaseName(),
            getUserName(), props.get("password"));
        ObServerDataSourceHolder holder = null;
        try {
            holder = ObServerDataSourceFactory.createDruidHolder(location, props, createScheduler,
                destroyScheduler);
        } catch (SQLException | RuntimeException e) {
            logger.warn(String.format("fail to create server datasource, addr=%s, inventory=%s",
                addr, getInventoryName()), e);
            ObServerThreadPoolManager.getInstance().removeThreadPool(addr);
            throw e;
        }
        long costUs = TimeUtils.getNanoTimeUs() - beginUs;
        ObStatProcessor.getInstance().increment(perfStateKey, PerfStateName.GET_DATASOURCE, costUs);
        logger.info(String.format("succ to create server datasource, addr=%s, inventory=%s, cost=%dus",
            addr, getInventoryName(), costUs));
        return holder;
    }

    /**
     * Creates the pools of every server of the tenant, in the calling thread or, when
     * asyncPreCreateDataSource is set, in a thread of its own.
     */
    public void preCreateDataSourceForAllServers() {
        List<ReplicaLocation> replicas = ObTableCache.getGlobalTableCache().getAllTenantServers(
            getClusterName(), getTenantName(), readConsistencyEnum);
        List<ObServerAddr> addrs = new ArrayList<ObServerAddr>();
        for (ReplicaLocation replica : replicas) {
            if (!addrs.contains(replica.getAddr())) {
                addrs.add(replica.getAddr());
            }
        }
        logger.info(String.format("will pre create datasource, async=%b, servers=%s, inventory=%s",
            asyncPreCreateDataSource, addrs, getInventoryName()));
        if (asyncPreCreateDataSource) {
            new ObPreCreateConnectionTask(addrs, this).start();
        } else {
            preCreateDataSource(addrs);
        }
    }

    private static synchronized ExecutorService getPreCreateExecutor() {
        if (null == preCreateExecutor) {
            preCreateExecutor = Executors.newFixedThreadPool(ObGlobalConfig.getInstance()
                .getGlobalPreCreateThreadCount(), new ObClientThreadFactory("Global-PreCreate-Thread"));
        }
        return preCreateExecutor;
    }

    /**
     * Creates the pools of the given servers in parallel and waits for all of them. A failure is
     * logged and leaves isPreCreateAllConnectionsSucc false.
     */
    public void preCreateDataSource(List<ObServerAddr> addrs) {
        preCreateAllConnectionsComplete = false;
        boolean succ = true;
        List<Future<ObServerDataSourceHolder>> futures = new ArrayList<Future<ObServerDataSourceHolder>>();
        for (final ObServerAddr addr : addrs) {
            futures.add(getPreCreateExecutor().submit(() -> getDataSource(addr)));
        }
        for (int i = 0; i < futures.size(); i++) {
            try {
                futures.get(i).get();
            } catch (ExecutionException e) {
                succ = false;
                logger.warn(String.format("fail to pre create datasource, addr=%s, inventory=%s",
                    addrs.get(i), getInventoryName()), e.getCause());
            } catch (InterruptedException e) {
                succ = false;
                Thread.currentThread().interrupt();
                break;
            }
        }
        preCreateAllConnectionsSucc = succ;
        preCreateAllConnectionsComplete = true;
    }

    public boolean isPreCreateAllConnectionsComplete() {
        return preCreateAllConnectionsComplete;
    }

    public boolean isPreCreateAllConnectionsSucc() {
        return preCreateAllConnectionsSucc;
    }

    /**
     * Stores the value and applies it to every live pool; names that are no pool setting (such as
     * totalMaxActive or maxWait) only change the stored value.
     */
    public void reloadDataSourceProperty(String name, String value)
                                                                   throws UnsupportedOperationException,
                                                                   IllegalArgumentException {
        props.put(name, value);
        for (ObServerDataSourceHolder holder : holders.values()) {
            holder.reloadDataSourceProperty(name, value);
        }
    }

    /**
     * Overrides the stored values with the given ones and applies each to every live pool. A
     * value a pool refuses is logged and the others are still applied.
     */
    public void reloadDataSourcePropertities(Map<String, String> newProps) {
        props.putAll(newProps);
        for (ObServerDataSourceHolder holder : holders.values()) {
            holder.reloadDataSourceProps(props);
            for (Map.Entry<String, String> entry : newProps.entrySet()) {
                try {
                    holder.reloadDataSourceProperty(entry.getKey(), entry.getValue());
                } catch (RuntimeException e) {
                    logger.warn(String.format("fail to reload property, name=%s, server=%s",
                        entry.getKey(), holder.getServer()), e);
                }
            }
        }
    }

    /**
     * Registers the periodic pool-status dump with the task thread, at the configured interval.
     */
    public synchronized void initScheduler() {
        if (null == dumpStatusTask) {
            long intervalMs = ObGlobalConfig.getInstance().getDumpDSStatusInterval(
                TimeUnit.MILLISECONDS);
            dumpStatusTask = new ObTask(true, intervalMs, "ObDumpDSStatusTask-" + inventoryId,
                PerfStateName.DUMP_DS_STATUS_TASK) {
                @Override
                public boolean init() {
                    return true;
                }

                @Override
                public boolean execute() {
                    dumpDataSourceStatus();
                    return true;
                }
            };
            ObTaskThread.getInstance().addTask(dumpStatusTask);
        }
    }

    public synchronized void updateDumpDSStatusInterval(long intervalMs) {
        if (null != dumpStatusTask) {
            ObTaskThread.getInstance().updateTaskInterval(dumpStatusTask, intervalMs);
        }
    }

    public void dumpDataSourceStatus() {
        dsStatusLogger.info(String.format("inventory=%s, groupConnectionCount=%d, serverCount=%d",
            getInventoryName(), groupConnectionCount.get(), holders.size()));
        for (Map.Entry<ObServerAddr, ObServerDataSourceHolder> entry : holders.entrySet()) {
            StringBuilder sb = new StringBuilder();
            sb.append("inventory=").append(getInventoryName()).append(", server=")
                .append(entry.getKey()).append(", createTime=")
                .append(TimeUtils.formatTimeMsToDate(entry.getValue().getCreateTime()));
            sb.append(", dataSource=").append(entry.getValue().getDataSource());
            sb.append(", threadPool=[")
                .append(ObServerThreadPoolManager.getInstance().getThreadPoolInfo(entry.getKey()))
                .append("]");
            dsStatusLogger.info(sb.toString());
        }
    }

    /**
     * Stops the status dump and closes every pool. The stored properties stay, so the getters keep
     * working; a later setDatasourceProps makes the inventory usable again.
     */
    public void destroy() {
        destroyed = true;
        synchronized (this) {
            if (null != dumpStatusTask) {
                ObTaskThread.getInstance().removeTask(dumpStatusTask);
                dumpStatusTask = null;
            }
        }
        for (Map.Entry<ObServerAddr, Object> entry : createLocks.entrySet()) {
            synchronized (entry.getValue()) {
                ObServerDataSourceHolder holder = holders.remove(entry.getKey());
                if (null == holder) {
                    continue;
                }
                try {
                    holder.destroy();
                    ObServerThreadPoolManager.getInstance().removeThreadPool(entry.getKey());
                } catch (Exception e) {
                    logger.warn(String.format("fail to destroy server datasource, addr=%s, inventory=%s",
                        entry.getKey(), getInventoryName()), e);
                }
            }
        }
    }

    public ObReadConsistencyEnum getReadConsistencyEnum() {
        return readConsistencyEnum;
    }

    public void setReadConsistencyEnum(ObReadConsistencyEnum readConsistencyEnum) {
        this.readConsistencyEnum = readConsistencyEnum;
    }

    public ObRouteStrategyEnum getRoutePolicyEnum() {
        return routePolicyEnum;
    }

    public void setRoutePolicyEnum(ObRouteStrategyEnum routePolicyEnum) {
        this.routePolicyEnum = routePolicyEnum;
    }

    public ObRouteMode getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(ObRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public boolean isEnableLDC() {
        return enableLDC;
    }

    public void setEnableLDC(boolean enableLDC) {
        this.enableLDC = enableLDC;
    }

    public boolean isAsyncPreCreateDataSource() {
        return asyncPreCreateDataSource;
    }

    public void setAsyncPreCreateDataSource(boolean asyncPreCreateDataSource) {
        this.asyncPreCreateDataSource = asyncPreCreateDataSource;
    }

    @Override
    public String toString() {
        return getInventoryName();
    }
}

/*
 * Keeps one cluster's zone and server states current for the proxy. Each refresh pass reads zone
 * rows and then server rows over a proxyro connection, maps their statuses to congestion states,
 * and pushes only the differences to the CongestionManager. It finds changes and deletions by
 * comparing against the lists kept from the last accepted pass, so all comparison must finish
 * before those lists are replaced. A fully valid pass then rebuilds a dummy sys table entry that
 * spreads the servers over partitions, one replica per zone, and adds it to the global table
 * cache. Repeated connection or SQL failures make it request a root-server list refresh.
 */
package com.alipay.oceanbase.obproxy.resource;

import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.common.task.ObServerStateRefreshTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry.ObServerState;
import com.alipay.oceanbase.obproxy.data.ObCongestionZoneState;
import com.alipay.oceanbase.obproxy.data.ObReplicaType;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ObServerRole;
import com.alipay.oceanbase.obproxy.data.ObServerStateInfo;
import com.alipay.oceanbase.obproxy.data.ObZoneStateInfo;
import com.alipay.oceanbase.obproxy.data.ObZoneTypeEnum;
import com.alipay.oceanbase.obproxy.data.PartitionLocation;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TenantLocation;
import com.alipay.oceanbase.obproxy.druid.pool.GetConnectionTimeoutException;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.UnexpectedException;
import com.alipay.oceanbase.obproxy.statement.ObStatement;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.GitRepositoryState;
import com.alipay.oceanbase.obproxy.util.ObAppPropertyInfo;
import com.alipay.oceanbase.obproxy.util.TableEntryUtils;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds per-cluster refresh state between passes; init must be called before doRefreshTask,
 * because the refresh path dereferences congestionManager and configProcessor without null checks.
 */
public class ObServerStateProcessor {
    private static final Log logger = LogFactory.getLog("taskLogger");

    private ObConfigServerProcessor configProcessor = null;
    private String clusterName = "";
    private ObServerStateRefreshTask ssRefreshTask = null;

    /**
     * Counts passes that ended in a connection timeout or SQLException. It resets only after a
     * pass that reaches updateSysDummyEntry, or once a rslist refresh task has been queued; at 10
     * such passes a rslist refresh is requested.
     */
    private static final int MAX_REFRESH_FAILURE = 10;
    private int refreshFailureCount = 0;

    /**
     * Per-pass validity flags, cleared at the start of doRefreshTask; an invalid zone or server
     * makes the pass skip all congestion updates and the dummy entry rebuild.
     */
    private boolean hasInvalidServer = false;
    private boolean hasInvalidZone = false;
    /**
     * Set when any zone or server change, deletions included, was pushed to the CongestionManager
     * this pass; updateSysDummyEntry combines them before calling initPriorityLocation.
     */
    private boolean isZoneStatesChanged = false;
    private boolean isServerStatesChanged = false;
    /**
     * Set when a zone's region, IDC or type changed, or when a zone or server appeared or
     * vanished; the finally block of doRefreshTask reads it to renew the cluster's LDC location
     * time.
     */
    private boolean isLDCLocationNeedRefresh = false;

    /**
     * Baselines from the last pass whose handling completed; they are swapped wholesale, never
     * merged. Because they start empty, the first accepted pass reports every zone and server as
     * new.
     */
    private List<ObZoneStateInfo> lastzoneStates = new ArrayList<ObZoneStateInfo>(3);
    private List<ObServerStateInfo> lastserverStates = new ArrayList<ObServerStateInfo>(3);

    /**
     * Receives every zone and server change detected here; set by init.
     */
    private CongestionManager congestionManager = null;

    // the timePoint when server updated, recorded in microsecond
    private long serverUpdatedTimeUs = TimeUtils.getCurrentTimeUs();

    // the following code is to test (only used for test!!!)
    private List<ObZoneStateInfo> testZoneStates = null;
    /**
     * Like testZoneStates, an injected list feeds exactly one pass: the next refresh consumes it
     * instead of querying and then clears it.
     */
    private List<ObServerStateInfo> testServerStates = null;

    /**
     * Static, so the count is shared by every processor in the JVM: the git/version line is logged
     * on every 20th pass across all clusters combined.
     */
    private static int logGitCount = 0;

    /**
     * The LIMIT is Long.MAX_VALUE, so it never cuts rows, and the hint asks for a weakly
     * consistent read. Columns are read by name, and the region, spare4 and spare5 columns may be
     * absent.
     */
    public static final String RERFRESH_ZONE_STATE_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ * FROM "
            + "__all_virtual_zone_stat" + " LIMIT 9223372036854775807";
    /**
     * Rows come back ordered by zone, which updateSysDummyEntry relies on to find each zone's
     * contiguous run of servers; rows with svr_port 0 or below are filtered out.
     */
    public static final String RERFRESH_SERVER_STATE_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ svr_ip, svr_port, zone,"
            + " status, start_service_time, stop_time FROM " + "__all_virtual_proxy_server_stat"
            + " WHERE svr_port > 0 ORDER BY zone LIMIT 9223372036854775807";

    /**
     * init
     */
    public void init(CongestionManager congestionManager, ObConfigServerProcessor configProcessor, String clusterName) {
        // Only stores references; nothing is queried or scheduled here.
        this.congestionManager = congestionManager;
        this.configProcessor = configProcessor;
        this.clusterName = clusterName;
    }

    /**
     * add refresh task
     */
    public boolean addRefreshTask() {
        boolean repeat = true;
        // The task repeats. Its interval comes from the configured server-state refresh interval
        // in milliseconds, passed through getRandomHalfToFull, and the task is given the cluster
        // name and this processor.
        ssRefreshTask = new ObServerStateRefreshTask(repeat, CommonUtils
                .getRandomHalfToFull((int)ObGlobalConfig.getInstance().getServerStateRefreshInterval(TimeUnit.MILLISECONDS)),
                clusterName, this);
        // Returns whether ObTaskThread accepted the task; ssRefreshTask is kept either way, so
        // destroy and updateSsRefreshInterval still act on it.
        return ObTaskThread.getInstance().addTask(ssRefreshTask);
    }

    /**
     * destroy
     */
    public void destroy() {
        // Nulling the reference makes a second destroy a no-op and turns later
        // updateSsRefreshInterval calls into no-ops.
        if (null != ssRefreshTask) {
            ObTaskThread.getInstance().removeTask(ssRefreshTask);
            ssRefreshTask = null;
        }
    }

    /**
     * update refresh interval for server state
     */
    public void updateSsRefreshInterval(long intervalMs) {
        // Nothing happens when no task is registered; a rejected update only logs a warning and
        // leaves the old interval in force.
        if (null != ssRefreshTask) {
            if (ObTaskThread.getInstance().updateTaskInterval(ssRefreshTask, intervalMs)) {
                logger.info(String.format("succ to update server state refresh interval, intervalMs=%d", intervalMs));
            } else {
                logger.warn(String.format("fail to update task, intervalMs=%s", intervalMs));
            }
        }
    }

    /**
     * get lastzoneStates
     */
    public final List<ObZoneStateInfo> getlastzoneStates() {
        // Returns the stored list itself, not a copy; since each pass builds fresh lists and swaps
        // the reference, a list obtained earlier keeps the older snapshot.
        return lastzoneStates;
    }

    /**
     * get lastserverStates
     */
    public final List<ObServerStateInfo> getlastserverStates() {
        return lastserverStates;
    }

    /**
     * has invalid server
     */
    public final boolean hasInvalidServer() {
        // Reflects only the most recent pass, because doRefreshTask clears it when a pass starts.
        return hasInvalidServer;
    }

    /**
     * has invalid zone
     */
    public final boolean hasInvalidZone() {
        return hasInvalidZone;
    }

    /**
     * is zone states changed
     */
    public final boolean isZoneStatesChanged() {
        // True if some zone change, including a deletion, was pushed to the CongestionManager in
        // the latest pass.
        return isZoneStatesChanged;
    }

    /**
     * is server states changed
     */
    public final boolean isServerStatesChanged() {
        return isServerStatesChanged;
    }

    /**
     *  do refresh task
     */
    public void doRefreshTask() {
        try {
            // Every per-pass flag is cleared first, so the handlers and the finally block see only
            // this pass's results.
            hasInvalidZone = false;
            hasInvalidServer = false;

            isZoneStatesChanged = false;
            isServerStatesChanged = false;
            isLDCLocationNeedRefresh = false;

            // Fresh lists each pass; once accepted they become lastzoneStates and lastserverStates
            // by reference.
            List<ObZoneStateInfo> zoneStates = new ArrayList<ObZoneStateInfo>(3);
            List<ObServerStateInfo> serverStates = new ArrayList<ObServerStateInfo>(3);

            // If this throws, the server query is skipped and control goes straight to the catch
            // and finally blocks.
            refreshZoneState(zoneStates);
            if (zoneStates.isEmpty()) {
                logger.info(String.format("zoneStates is empty, cluster=%s", clusterName));
            } else {
                handleZoneState(zoneStates);
            }

            // Servers are read only when zones exist, because each server row is attached to its
            // zone's info and rows with an unknown zone are dropped.
            if (!zoneStates.isEmpty()) {
                refreshServerState(zoneStates, serverStates);
                if (serverStates.isEmpty()) {
                    logger.info(String.format(
                            "serverStates is empty, cluster=%s, zoneStates=%s, serverStates=%s", clusterName,
                            zoneStates, serverStates));
                } else {
                    // After an invalid zone, server handling is skipped as well, so server
                    // baselines are not compared against zone data that was never applied.
                    if (!hasInvalidZone && !hasInvalidServer) {
                        handleServerState(serverStates);
                    }
                }
            }

            // An empty or invalid pass neither resets nor increments refreshFailureCount; only a
            // complete pass rebuilds the dummy entry and resets it.
            if (!zoneStates.isEmpty() && !serverStates.isEmpty() && !hasInvalidZone && !hasInvalidServer) {
                updateSysDummyEntry(zoneStates.size(), serverStates);
                refreshFailureCount = 0; // reset
            }
        } catch (UnexpectedException e) {
            // UnexpectedException, which updateSysDummyEntry can throw, is logged but not counted
            // as a refresh failure.
            logger.error(String.format("unexpected error, errMsg=%s", e.getMessage()), e);
        } catch (GetConnectionTimeoutException e) {
            logger.warn(String.format("get connection timeout, errMsg=%s", e.getMessage()), e);
            // A missing cluster resource or proxyro connection arrives here as well, because both
            // query methods raise GetConnectionTimeoutException for it.
            ++refreshFailureCount;
        } catch (SQLException e) {
            logger.warn(String.format("fail to refresh server state, errCode=%d, errMsg=%s", e.getErrorCode(),
                    e.getMessage()), e);
            ++refreshFailureCount;
        } finally {
            // If queuing the rslist task fails, the counter stays at or above the limit, so the
            // request is retried on the next pass.
            if (refreshFailureCount >= MAX_REFRESH_FAILURE) {
                logger.info(String
                        .format("refresh task has failed for more than 10 times, we will add task to refrsesh rslist, refreshFailureCount=%d, cluster=%s",
                                refreshFailureCount, clusterName));
                if (configProcessor.addRefreshRslistTask()) {
                    refreshFailureCount = 0; // reset
                    logger.info(String.format("succ to add refresh rslist task, cluster=%s", clusterName));
                }
            }

            // The flag is still honored when the pass threw: changes detected before the failure,
            // for example in zones, still renew the LDC location time.
            if (isLDCLocationNeedRefresh) {
                logger.info(String
                        .format("ldc info has changed, we need refresh ldc location, cluster=%s", clusterName));
                // A null cluster resource silently skips the renewal.
                ObClusterResource cr = ObClusterResourcePool.getInstance().directGetClusterResource(
                        clusterName);
                if (null != cr) {
                    cr.renewLdcLocationFreshTime();
                }
            }

            // Runs on every pass, successful or not.
            ++logGitCount;
            if (0 == (logGitCount % 20)) {
                logger.info(String.format("git repository state, %s, package version is %s, logGitCount=%d",
                        GitRepositoryState.getRepositoryState(), ObAppPropertyInfo.getPackageVersion(),
                        logGitCount));
            }
        }
    }

    /**
     * refresh zone state
     */
    private void refreshZoneState(List<ObZoneStateInfo> zoneStates)
            throws GetConnectionTimeoutException, SQLException {
        // Test path: the injected list replaces the query for this one pass and is then cleared;
        // the cluster resource's read/write separation flag is not touched on this path.
        if (null != testZoneStates) {
            zoneStates.addAll(testZoneStates);
            testZoneStates = null; // set null
            return;
        }

        Connection connection = null;
        ObClusterResource cr = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean isReadOnlyZoneExist = false;
        try {
            // A missing cluster resource or connection is raised as GetConnectionTimeoutException
            // so doRefreshTask counts it toward MAX_REFRESH_FAILURE.
            cr = ObClusterResourcePool.getInstance().getClusterResource(clusterName);
            if (null != cr) {
                connection = cr.acquireProxyroConnection();
            }
            if (null == connection) {
                logger.warn(String.format("can not get proxyro connection, cr=%s, connection=%s", cr,
                        connection));
                throw new GetConnectionTimeoutException("can not acquire proxyro connection");
            }

            // Cleared only after a connection is obtained; on a connection failure the caller's
            // list is left as it was.
            zoneStates.clear();
            stmt = connection.createStatement();
            // Turns off slow-query printing for this periodic query when the statement is an
            // ObStatement.
            if (stmt instanceof ObStatement) {
                ((ObStatement)stmt).setNeedPrintSlowQuery(false);
            }

            rs = stmt.executeQuery(RERFRESH_ZONE_STATE_SQL);
            String zoneName = null;
            boolean isMerging = false;
            String status = null;
            String regionName = null;
            String idcName = null;
            ObZoneTypeEnum zoneType = null;

            while (rs.next()) {
                zoneName = rs.getString("zone");
                // Only the value 1 counts as merging; 0 or any other number reads as not merging.
                isMerging = 1 == rs.getLong("is_merging");
                status = rs.getString("status");
                // from 1.3.2
                // before 1.3.1 region column is not exist also
                regionName = "";
                // Defaults are reset for each row, so a row whose region or spare4 cannot be read
                // gets empty strings, not the previous row's values.
                idcName = "";
                zoneType = null;
                // Region and spare4 share one try, so when region is missing spare4 is never read
                // and both stay empty.
                try {
                    regionName = rs.getString("region");
                    idcName = rs.getString("spare4");
                } catch (SQLException e) {
                    // Error code 0 with SQLState S0022 is tolerated; any other SQLException from
                    // these columns aborts the whole refresh through the outer catch.
                    if (0 == e.getErrorCode() && null != e.getSQLState() && e.getSQLState().equals("S0022")) {
                        // column is not exist on old observer, just ignore it
                        logger.info(String.format("region column or spare4 for idc name is not exist, "
                                + "old observer(<=1.3.1), errCode=%d, errMsg=%s", e.getErrorCode(), e.getMessage()));
                    } else {
                        // other error, do not ignore it, throw out
                        throw e;
                    }
                }
                try {
                    String zType = rs.getString("spare5");
                    zoneType = ObZoneTypeEnum.getEnumByName(zType);
                    // A null or INVALID result falls back to READ_WRITE, so every zone ends up
                    // with a concrete type.
                    if (null == zoneType || ObZoneTypeEnum.INVALID == zoneType) {
                        zoneType = ObZoneTypeEnum.READ_WRITE;
                    }
                    // A single READ_ONLY zone is enough to mark the cluster as read/write
                    // separated after the loop.
                    if (ObZoneTypeEnum.READ_ONLY == zoneType) {
                        isReadOnlyZoneExist = true;
                    }
                } catch (SQLException e) {
                    if (0 == e.getErrorCode() && null != e.getSQLState() && e.getSQLState().equals("S0022")) {
                        // column is not exist on old observer, just ignore it
                        logger.info(String.format("region column or spare5 for zone type is not exist, "
                                + "old observer(<=1.3.1), errCode=%d, errMsg=%s", e.getErrorCode(), e.getMessage()));
                        zoneType = ObZoneTypeEnum.READ_WRITE; // should be read & write
                    } else {
                        // other error, do not ignore it, throw out
                        throw e;
                    }
                }

                // The raw status string is converted with getZoneStatus before the congestion
                // state is derived later in handleZoneState.
                ObZoneStateInfo zoneState = new ObZoneStateInfo(zoneName, regionName, idcName, isMerging, ObZoneStateInfo.getZoneStatus(status), zoneType);
                zoneStates.add(zoneState);
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("succ to add zoneState, zoneState=%s", zoneState));
                }
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to refresh zone state, errCode=%d, errMsg=%s", e.getErrorCode(),
                    e.getMessage()), e);
            // Rethrown after logging so doRefreshTask counts it; the finally block still closes rs
            // and stmt and returns the connection.
            throw e;
        } finally {
            // The nested try/finally releases the connection even when closing the result set or
            // statement throws.
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != stmt) {
                    stmt.close();
                }
            } finally {
                if (null != cr) {
                    cr.releaseProxyroConnection(connection);
                }
            }
        }

        // Reached only when the query completed. Both true and false are written, so the flag
        // follows the latest zone list; an exception above skips this and leaves the previous
        // setting.
        if (null != cr) {
            if (isReadOnlyZoneExist) {
                cr.setReadWriteSeparateDeploy(true);
            } else {
                cr.setReadWriteSeparateDeploy(false);
            }
        }
    }

    /**
     * refresh server state
     */
    private void refreshServerState(List<ObZoneStateInfo> zoneStates, List<ObServerStateInfo> serverStates)
            throws GetConnectionTimeoutException, SQLException {
        // Test path: the injected servers are used as they are, for one pass, without zone lookup
        // or validation here.
        if (null != testServerStates) {
            serverStates.addAll(testServerStates);
            testServerStates = null; // set null
            return;
        }

        // Reset here too, because the row loop below sets it on a bad row.
        hasInvalidServer = false;
        Connection connection = null;
        ObClusterResource cr = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            cr = ObClusterResourcePool.getInstance().getClusterResource(clusterName);
            if (null != cr) {
                connection = cr.acquireProxyroConnection();
            }
            if (null == connection) {
                logger.warn(String.format("can not get proxyro connection, cr=%s, connection=%s", cr,
                        connection));
                throw new GetConnectionTimeoutException("can not acquire proxyro connection");
            }

            stmt = connection.createStatement();
            if (stmt instanceof ObStatement) {
                ((ObStatement)stmt).setNeedPrintSlowQuery(false);
            }

            rs = stmt.executeQuery(RERFRESH_SERVER_STATE_SQL);
            ObServerAddr server = null;
            String status = null;

            while (rs.next()) {
                try {
                    // An IllegalArgumentException raised while building this row's address or
                    // reading its fields lands in the catch below.
                    server = new ObServerAddr(rs.getString("svr_ip"), rs.getLong("svr_port"));
                    status = rs.getString("status");

                    // The zone info from this pass is shared by reference, so each server carries
                    // its zone's region, IDC and type.
                    ObZoneStateInfo zoneState = getZoneStateInfo(rs.getString("zone"), zoneStates);
                    if (null == zoneState) {
                        // the zone of this server is unknown, skip the server
                        logger.info(String
                                .format("this server can not find it's zone, maybe it's zone has been deleted, so treat this server as deleted also. server addr:%s",
                                        server));
                        // A skipped server is absent from serverStates, so handleDeletedServer
                        // reports it as DELETED if it was in the last list.
                        continue;
                    }

                    ObServerStateInfo serverState = new ObServerStateInfo(server,
                            rs.getLong("start_service_time"), rs.getLong("stop_time"),
                            ObServerStateInfo.getServerStatus(status), zoneState);
                    serverStates.add(serverState);
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("succ to add serverState=%s", serverState));
                    }
                } catch (IllegalArgumentException e) {
                    // used to ignore argument exception when building ObServerAddr
                    logger.warn(String.format("invalid argument, errMsg=%s", e.getMessage()), e);
                    // The first bad row stops reading. Rows already collected stay in
                    // serverStates, but hasInvalidServer makes doRefreshTask skip server handling
                    // and the dummy entry.
                    hasInvalidServer = true;
                    break;
                }
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to refresh server state, errCode=%d, errMsg=%s", e.getErrorCode(),
                    e.getMessage()), e);
            throw e;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != stmt) {
                    stmt.close();
                }
            } finally {
                if (null != cr) {
                    cr.releaseProxyroConnection(connection);
                }
            }
        }
    }

    /**
     * get zone state info
     */
    public ObZoneStateInfo getZoneStateInfo(String zoneName, List<ObZoneStateInfo> zoneStates) {
        // Linear search by exact name; the first match wins, and null means the zone is unknown.
        for (ObZoneStateInfo zoneState : zoneStates) {
            if (zoneState.getZoneName().equals(zoneName)) {
                return zoneState;
            }
        }
        return null;
    }

    /**
     * handle zone state
     */
    private void handleZoneState(List<ObZoneStateInfo> zoneStates) {
        // Assigns each zone a congestion state. The first invalid zone stops the loop and leaves
        // later zones unassigned, and then nothing is applied.
        for (ObZoneStateInfo zoneState : zoneStates) {
            if (!zoneState.isValid()) {
                hasInvalidZone = true;
                logger.info(String.format(
                        "invalid zone, invalid zone=%s, zones=%s", zoneState, zoneStates));
                break;
            }
            // set congestion zone state
            ObCongestionZoneState.ObZoneState cgtState = ObCongestionZoneState.ObZoneState.ACTIVE;;
            switch (zoneState.getZoneStatus()) {
                case INACTIVE:
                    cgtState = ObCongestionZoneState.ObZoneState.UPGRADE;
                    break;
                case ACTIVE:
                    if (!zoneState.isMerging()) {
                        cgtState = ObCongestionZoneState.ObZoneState.ACTIVE;
                    } else {
                        cgtState = ObCongestionZoneState.ObZoneState.MERGE;
                    }
                    break;
                default:
                    break;
            }
            zoneState.setCongestionZoneState(cgtState);
        }

        if (hasInvalidZone) {
            logger.info(String.format("has invalid zone, do not update zone, zones=%s", zoneStates));
        } else {
            // compare with last zone states and update new zone state
            for (ObZoneStateInfo zoneState : zoneStates) {
                // Updates run before handleDeletedZones, and both run before updateLastZoneInfo,
                // because deletions are found by comparing against the still-old lastzoneStates.
                updateZoneState(zoneState);
            }

            // judge whether the zone which last time existed is deleted
            handleDeletedZones(zoneStates);
            // update last zone states
            updateLastZoneInfo(zoneStates);
        }
    }

    /**
     * update zone state
     */
    private void updateZoneState(ObZoneStateInfo newZoneState) {
        // needUpdate starts true, so a new zone or an LDC change is always pushed. Only a known
        // zone with the same region, IDC, type and congestion state is skipped.
        boolean needUpdate = true;
        boolean isFound = false;
        ObZoneStateInfo oldZoneState = null;
        for (ObZoneStateInfo lastZoneState : lastzoneStates) {
            if (lastZoneState.getZoneName().equals(newZoneState.getZoneName())) {
                oldZoneState = lastZoneState;
                // An LDC change wins over the state comparison: a zone that only moved to another
                // IDC while staying MERGE is still pushed and also flags an LDC refresh.
                if (!lastZoneState.getRegionName().equals(newZoneState.getRegionName())
                        || !lastZoneState.getIdcName().equals(newZoneState.getIdcName())
                        || (lastZoneState.getZoneType() != newZoneState.getZoneType())) {
                    isLDCLocationNeedRefresh = true;
                } else if (lastZoneState.getCongestionZoneState().equals(newZoneState.getCongestionZoneState())) {
                    needUpdate = false; // no need update
                }
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            // this is a new zone
            isLDCLocationNeedRefresh = true;
        }

        if (needUpdate) {
            logger.info(String.format(
                    "zone state has been updated, newZoneState=%s, oldZoneState=%s", newZoneState, oldZoneState));
            isZoneStatesChanged = true;
            // Region, IDC and zone type go with every zone update, so the CongestionManager gets
            // the full record and not just the state.
            congestionManager.updateZone(newZoneState.getZoneName(), newZoneState.getRegionName(), newZoneState.getIdcName(),
                    newZoneState.getCongestionZoneState(), newZoneState.getZoneType());
        }
    }

    /**
     * handle deleted zones
     */
    private void handleDeletedZones(List<ObZoneStateInfo> zoneStates) {
        // Each saved zone whose name is absent from the new list is reported as DELETED, using its
        // last-known region, IDC and type.
        boolean found = false;
        for (ObZoneStateInfo zone : lastzoneStates) {
            found = false;
            for (ObZoneStateInfo curZone : zoneStates) {
                if (curZone.getZoneName().equals(zone.getZoneName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                logger.info(String.format("delete zone, zone=%s", zone));
                isZoneStatesChanged = true;
                isLDCLocationNeedRefresh = true;
                congestionManager.updateZone(zone.getZoneName(), zone.getRegionName(), zone.getIdcName(),
                        ObCongestionZoneState.ObZoneState.DELETED, zone.getZoneType());
            }
        }
    }

    /**
     * handle server state
     */
    private void handleServerState(List<ObServerStateInfo> serverStates) {
        // Precedence: upgrading comes first, then not in service (REPLAY if the status is still
        // OB_SERVER_ACTIVE, INACTIVE otherwise), then the status alone. For example, an in-service
        // OB_SERVER_DELETING server becomes DELETING.
        ObServerState state = ObServerState.ACTIVE;
        for (ObServerStateInfo serverState : serverStates) {
            if (!serverState.isValid()) {
                logger.warn(String.format("server state is invalid:%s", serverState));
                hasInvalidServer = true;
                break;
            }

            // Reset for each server so that an unmatched status in the switch yields ACTIVE rather
            // than the previous server's state.
            state = ObServerState.ACTIVE;
            if (serverState.isUpgrading()) {
                state = ObServerState.UPGRADE;
            } else if (!serverState.isInService()) {
                if (ObServerStateInfo.ServerStatus.OB_SERVER_ACTIVE == serverState.getServerStatus()) {
                    state = ObServerState.REPLAY;
                } else {
                    state = ObServerState.INACTIVE;
                }
            } else {
                switch (serverState.getServerStatus()) {
                    case OB_SERVER_INACTIVE:
                        state = ObServerState.INACTIVE;
                        break;
                    case OB_SERVER_ACTIVE:
                        state = ObServerState.ACTIVE;
                        break;
                    case OB_SERVER_DELETING:
                        state = ObServerState.DELETING;
                        break;
                    default:
                        break;
                }
            }
            serverState.setCongestionServerState(state);
        }

        if (hasInvalidServer) {
            logger.info(String.format("has invalid server, do not update server, serverStates=%s", serverStates));
        } else {
            // compare with rs and update rs if need
            handleRslistChanged(serverStates);

            // compare with last server states and update new server states
            for (ObServerStateInfo serverState : serverStates) {
                updateServerState(serverState);
            }

            // judge which server is deleted and record it
            handleDeletedServer(serverStates);
            // update last server states
            updateLastServerInfo(serverStates);
        }
    }

    /**
     * handle rslist changed
     */
    private void handleRslistChanged(List<ObServerStateInfo> serverStates) {
        // found starts false and is checked after the loop, so an empty rsList also queues a
        // rslist refresh. Otherwise the loop stops at the first root server whose address is
        // missing from serverStates.
        List<ReplicaLocation> rsList = configProcessor.getRsList();
        boolean found = false;
        for (ReplicaLocation rs : rsList) {
            found = false;
            for (ObServerStateInfo server : serverStates) {
                if (rs.getAddr().equals(server.getServerAddr())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                logger.info(String.format(
                        "rs not in server list, rs=%s, serverStates=%s", rs, serverStates));
                break;
            }
        }

        if (!found) {
            if (configProcessor.addRefreshRslistTask()) {
                logger.info(String.format("succ to add refresh rslist task, cluster=%s", clusterName));
            }
        }
    }

    /**
     * update sys dummy entry
     */
    private void updateSysDummyEntry(long zoneCount, List<ObServerStateInfo> serverStates) {
        // Guards the divisions and array sizes below; doRefreshTask calls this only when both
        // lists are non-empty.
        if (zoneCount <= 0 || serverStates.isEmpty()) {
            logger.error(String.format(
                    "zoneCount or serverStates is invalid, zoneCount=%d, serverStates's size %d", zoneCount,
                    serverStates.size()));
            return;
        }
        // Records the index where each zone's run of servers starts, plus an end sentinel. This
        // relies on serverStates being grouped by zone, because a zone split into two runs would
        // count twice.
        List<Long> firstIdxInZone = new ArrayList<Long>((int)zoneCount+1);
        String lastZoneName = "";
        long actualZoneCount = 0;
        long index = 0;
        for (ObServerStateInfo serverState : serverStates) {
            if (!serverState.getZoneName().equals(lastZoneName)) {
                firstIdxInZone.add(index);
                lastZoneName = serverState.getZoneName();
                ++actualZoneCount;
            }
            ++index;
        }

        long serverCount = index;
        // Ceiling division: 7 servers over 3 zones gives 7/3 = 2 plus 1 for the remainder, so 3
        // partitions with up to 3 replicas each.
        long partitionCount = serverCount / actualZoneCount + ((0 == serverCount % actualZoneCount) ? 0 : 1);
        long replicaCount = actualZoneCount;

        firstIdxInZone.add(serverCount); // add the end index of last server
        // A zone row with no servers only causes a warning; the layout below uses actualZoneCount.
        if (actualZoneCount != zoneCount) {
            logger.warn(String.format(
                    "zoneCount is not equal to actualZoneCount from server, maybe server is inactive, zoneCount=%d, actualZoneCount=%d, serverCount=%d, replicaCount=%d",
                    zoneCount, actualZoneCount, serverCount, replicaCount));
        }

        // unusedServerCount[i] tracks how many servers of zone i are not yet placed. A run length
        // of zero or less aborts the pass with UnexpectedException, which doRefreshTask logs.
        long[] unusedServerCount = new long[(int)actualZoneCount];
        long serverCountPerZone = 0;

        for (int i = 0; i < actualZoneCount; ++i) {
            serverCountPerZone = firstIdxInZone.get(i + 1) - firstIdxInZone.get(i);
            if (serverCountPerZone <= 0) {
                throw new UnexpectedException("servercount in zone is invalid");
            }
            unusedServerCount[i] = serverCountPerZone;
        }

        // A random starting offset varies which server in each zone is picked first; it is
        // incremented once per round.
        long initIndex = CommonUtils.getRandomNum(0, (int)(serverCount - 1));
        long finishCount = 0;
        int serverIndex = 0;
        List<PartitionLocation> partitions = new ArrayList<PartitionLocation>((int)partitionCount);
        PartitionLocation partition = null;
        // in order to balance, choose one server from each zone in turn, and do it loop
        while (finishCount < serverCount) {
            ++initIndex; // for banlance in different zone
            for (int i = 0; i < actualZoneCount; ++i) {
                if (unusedServerCount[i] > 0) {
                    serverCountPerZone = firstIdxInZone.get(i + 1) - firstIdxInZone.get(i);
                    serverIndex = (int)(firstIdxInZone.get(i) + ((initIndex + i) % serverCountPerZone));
                    // A new partition starts every replicaCount placements, regardless of rounds.
                    // With A(3) and B(1), round 3 adds a second A server to partition 2.
                    if (0 == finishCount % replicaCount) {
                        partition = new PartitionLocation();
                        // Every replica is recorded as a FOLLOWER of UNKNOWN type, so no replica
                        // in this entry is marked as leader.
                        partition.addReplica(new ReplicaLocation(ObServerRole.FOLLOWER, serverStates.get(serverIndex).getServerAddr(), ObReplicaType.UNKNOWN));
                        partitions.add(partition);
                    } else {
                        partition.addReplica(new ReplicaLocation(ObServerRole.FOLLOWER, serverStates.get(serverIndex).getServerAddr(), ObReplicaType.UNKNOWN));
                    }
                    ++finishCount;
                    --unusedServerCount[i];
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String
                    .format("succ to order servers, initIndex=%d, serverCount=%d, partitionCount=%d, replicaCount=%d, partitions=%s, serverStates=%s",
                            initIndex, serverCount, partitionCount, replicaCount, partitions, serverStates));
        }
        if (serverCount > 0) {
            TenantLocation tenantLocation = new TenantLocation();
            tenantLocation.setPartitions(partitions);

            // The combined change flag tells initPriorityLocation whether zones or servers moved
            // during this pass.
            boolean isServerZoneStateChanged = isServerStatesChanged() || isZoneStatesChanged();
            tenantLocation.initPriorityLocation(congestionManager, clusterName, isServerZoneStateChanged);
            TableEntry tableEntry = TableEntryUtils.buildSysDummyEntry(clusterName, tenantLocation);
            if (isServerStatesChanged || isZoneStatesChanged) {
                if (tableEntry.getTenantLocation().isPriorityLocationValid()) {
                    logger.info(String.format("succ to init ldc, name=%s", tableEntry.getEntryKey()));
                } else {
                    logger.info(String.format("do not init ldc, name=%s", tableEntry.getEntryKey()));
                }
            }

            // Each successful pass adds a newly built dummy entry for this cluster to the global
            // table cache.
            ObTableCache.getGlobalTableCache().addTableEntry(tableEntry);
        }
    }

    /**
     * update server state
     */
    private void updateServerState(ObServerStateInfo serverState) {
        // Only zone name and congestion state are compared, so a known server whose region, IDC or
        // zone type changed while keeping its zone and state is not pushed here.
        boolean needUpdate = true;

        ObServerAddr addr = serverState.getServerAddr();
        String zone = serverState.getZoneName();
        String region = serverState.getRegionName();
        String idc = serverState.getIdcName();
        ObZoneTypeEnum zoneTypeEnum = serverState.getZoneStateInfo().getZoneType();
        ObServerState state = serverState.getCongestionServerState();

        ObServerStateInfo oldServerState = null;
        boolean isFound = false;
        for (ObServerStateInfo lastServer : lastserverStates) {
            if (addr.equals(lastServer.getServerAddr())) {
                if (zone.equals(lastServer.getZoneName()) && state.equals(lastServer.getCongestionServerState())) {
                    needUpdate = false; // no need update
                } else {
                    oldServerState = lastServer;
                }
                isFound = true;
                break;
            }
        }
        // A new address flags an LDC refresh and moves serverUpdatedTimeUs forward.
        if (!isFound) {
            isLDCLocationNeedRefresh = true; // this is a new server

            // an new server, renew server updated time
            // here is not an accurate time point. The accurate one is that
            // the partition location of which on this new added server has added
            renewServerUpdatedTimeUs();
        }

        // oldServerState stays null for a new server, so the log shows null as its old state.
        if (needUpdate) {
            isServerStatesChanged = true; // server state has changed
            logger.info(String.format(
                    "server state has been updated, oldServerState=%s, newServerState=%s, isBaseServersAdded=%b",
                    oldServerState, serverState, congestionManager.isBaseServersAdded()));
            congestionManager.updateServer(addr, state, zone, region, idc, zoneTypeEnum);
        }
    }

    /**
     * handle deleted server
     */
    private void handleDeletedServer(List<ObServerStateInfo> serverStates) {
        boolean found = false;
        // A saved server whose address is absent from the current list is reported as DELETED; it
        // also flags an LDC refresh and renews the server update time.
        for (ObServerStateInfo server : lastserverStates) {
            found = false;
            for (ObServerStateInfo curServer : serverStates) {
                if (curServer.getServerAddr().equals(server.getServerAddr())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                isLDCLocationNeedRefresh = true;

                // delete a server, renew server updated time
                // here is not an accurate time point. The accurate one is that
                // the partition location of which on this deleted server has deleted
                renewServerUpdatedTimeUs();

                logger.info(String.format("delete server, server=%s", server));
                isServerStatesChanged = true;
                // The DELETED update reuses the saved server's zone, region, IDC and zone type,
                // since the server is no longer in the current list.
                congestionManager.updateServer(server.getServerAddr(), ObServerState.DELETED, server.getZoneName(), server.getRegionName(),
                        server.getIdcName(), server.getZoneStateInfo().getZoneType());
            }
        }
    }

    /**
     * update last zone info
     */
    private void updateLastZoneInfo(List<ObZoneStateInfo> zoneStates) {
        // An empty or null list leaves the previous baseline in place; the reference is swapped,
        // not copied.
        if (null != zoneStates && !zoneStates.isEmpty()) {
            if (isZoneStatesChanged) {
                logger.info(String.format(
                        "zones states will be updated, lastZoneStates=%s, newZoneStates=%s", lastzoneStates,
                        zoneStates));
            }
            lastzoneStates = zoneStates;
        }
    }

    /**
     * update last server info
     */
    private void updateLastServerInfo(List<ObServerStateInfo> serverStates) {
        if (null != serverStates && !serverStates.isEmpty()) {
            if (isServerStatesChanged) {
                logger.info(String.format(
                        "server states will be updated, lastServerStates=%s, newServerStates=%s", lastserverStates,
                        serverStates));
            }
            lastserverStates = serverStates;
            // The first accepted server list marks the CongestionManager's base servers as added;
            // later passes skip this.
            if (null != congestionManager && !congestionManager.isBaseServersAdded()) {
                congestionManager.setBaseServersAdded(); // base server has added
                logger.info(String.format(
                        "congestion manager's base servers has added, cluster=%s, congestionManager=%s", clusterName,
                        congestionManager));
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("congestionManager=%s", congestionManager));
            }
        }
    }

    /**
     * set test zone states (only for test)
     */
    public void setTestZoneStates(List<ObZoneStateInfo> testZoneStates) {
        // The list is consumed by the next refreshZoneState and then cleared.
        this.testZoneStates = testZoneStates;
    }

    /**
     * set test server states (only for test)
     */
    public void setTestServerStates(List<ObServerStateInfo> testServerStates) {
        this.testServerStates = testServerStates;
    }

    /**
     * set zoneStatesChanged (only for test)
     */
    public void setZoneStatesChanged(boolean zoneStatesChanged) {
        // doRefreshTask clears this flag when each pass starts, so a value set here lasts only
        // until the next pass begins.
        isZoneStatesChanged = zoneStatesChanged;
    }

    /**
     * get congestion manager
     */
    public CongestionManager getCongestionManager() {
        return congestionManager;
    }

    /**
     * get server updated time point, recorded in microsecond
     */
    public long getServerUpdatedTimeUs() {
        // Set at construction and moved forward whenever a pass adds or removes a server, or when
        // renewServerUpdatedTimeUs is called directly.
        return serverUpdatedTimeUs;
    }

    /**
     * renew server updated time point, recorded in microsecond
     */
    public void renewServerUpdatedTimeUs() {
        // Public, so callers outside the refresh pass can also move the timestamp; each call logs
        // the new time.
        serverUpdatedTimeUs = TimeUtils.getCurrentTimeUs();
        logger.info(String.format("renewServerUpdatedTimeUs, cluster = %s, serverUpdatedTime = %s",
                clusterName, TimeUtils.formatTimeUsToDate(serverUpdatedTimeUs)));
    }
}

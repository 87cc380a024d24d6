/*
 * Holds the per-statement routing state that concrete routers share: the SQL parser, the partition
 * location calculator, the tenant-wide dummy location and the target location built from it, the
 * chosen replica, congestion bookkeeping and timing counters. Subclasses supply the route mode and
 * the replica and address choice through the abstract methods. setPriorityLocation fills
 * dummyLocation from a TenantLocation and only then calls fillTargetLocation, so a subclass builds
 * its target from an already-prepared dummy location. The dirty-marking and valid-time methods act
 * on every table entry and partition id pair the calculator reports, and do nothing while no
 * calculator is set.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.LdcLocation;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TenantLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBFollowerFirst;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class ObStatementRouter {
    private static final Log logger = LogFactory.getLog("commonLogger");
    protected String clusterName = "";
    protected SqlParser parser = null;
     // calculate from parser and params
    protected ObLocationCalculator calculator = null;
    // set from dummy entry
    protected LdcLocation targetLocation = new LdcLocation();
    protected LdcLocation dummyLocation = new LdcLocation();
    protected boolean isCurrReplicaFromDummyLocation = false;
    protected ReplicaLocation currChosenReplica = null;

    protected TableEntry dummyEntry = null;
    protected ObCongestionEntry congestionEntry = null;
    protected boolean enableLDC = false;
    protected boolean forceRetry = false;

    protected boolean isInnerConnection = false;
    protected boolean hasUpdateCongestionEntry = false;
    protected SQLException lastException = null;

    protected int congestionRetryCount = -1;

    // debug
    protected long plLookupTimeUs = 0;
    protected long createRouterTimeUs = 0;
    protected long calculatePartIdTimeUs = 0;
    protected long congestionLookupTimeUs = 0;
    protected long retryGetReplicaTimeUs = 0;

    // ldc router
    protected ObLdcRouter targetRouter = null;
    protected ObLdcRouter dummyRouter = null;

    protected ObRouteCommand lastRouteCommand = null;
    protected int lastCursorIndex = -1;

    // weak route strategy
    protected ObRouteStrategyEnum routeStrategyEnum = ObRouteStrategyEnum.INVALID;

    protected int routeLoopCounter = 1;
    /**
     * Static table of 1024 random priorities created once when the class loads, so every router in
     * the JVM shares the same values; setPriorityLocation uses it to reorder the dummy location
     * for inner connections.
     */
    protected static int[] innerPrioritys = new int[1024];
    static {
        Random r = new Random();
        for (int i = 0; i < innerPrioritys.length; i++) {
            // Each value lies in [0, 81920), because the exclusive bound is 1024 * 80.
            innerPrioritys[i] = r.nextInt(innerPrioritys.length * 80);
        }
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setCalculator(ObLocationCalculator calculator) {
        this.calculator = calculator;
    }

    public ObLocationCalculator getCalculator() {
        return this.calculator;
    }

    public SQLException getLastException() {
        return lastException;
    }

    public void setLastException(SQLException lastException) {
        this.lastException = lastException;
    }

    public void setCurrChosenReplica(ReplicaLocation replica) {
        currChosenReplica = replica;
    }

    /**
     * Always asks the subclass for its next address first, so that call and its effects happen
     * even when a mock address then replaces the result; the mock applies only when the global
     * config holds a non-blank address and the connection is not inner.
     */
    public ObServerAddr getNextAvailServer() {
        ObServerAddr addr = null;

        String mockServer = null;
        addr = getNextAvailAddr();
        if (StringUtils.isNotBlank(mockServer = ObGlobalConfig.getInstance().getMockServerAddr())
                && !isInnerConnection) {
            ObServerAddr mockAddr = new ObServerAddr(mockServer);
            if (null != mockAddr) {
                addr = mockAddr;
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("use hacked server addr=%s", mockAddr));
                }
            }
        }

        return addr;
    }

    // abstract
    public abstract ObRouteMode getRouteMode();
    public abstract void fillTargetLocation();
    public abstract ObServerAddr getNextAvailAddr();
    public abstract ReplicaLocation getNextPriorityReplica();
    public abstract void updateTableEntryIfNecessary(boolean isRemoteExecute,
                                                     ObFBFollowerFirst.ObFollowerFirstFeedbackType fbType,
                                                     ObFBLocation fbLocation);
    /**
     * Convenience overload that reports the FFF_HIT_MIN feedback type with no feedback location.
     */
    public void updateTableEntryIfNecessary(boolean isRemoteExecute) {
        updateTableEntryIfNecessary(isRemoteExecute, ObFBFollowerFirst.ObFollowerFirstFeedbackType.FFF_HIT_MIN, null);
    }
    public abstract boolean hasEmptyCalculateTables();
    public abstract void handleCongestionLookup(ReplicaLocation replica);

    /**
     * True only for leader-first and weak-read modes, the same two modes setPriorityLocation
     * allows to use LDC partitions.
     */
    public boolean isCommonRouter() {
        ObRouteMode type = getRouteMode();
        return (ObRouteMode.LEADER_FIRST_ROUTE_MODE == type
                || ObRouteMode.WEAK_READ_ROUTE_MODE == type);
    }

    public void setAllEntryDirty() {
        setTargetEntryDirty();
        setDummyEntryDirty();
    }

    /**
     * Marks each partition the calculator resolved as dirty in its own table entry; if the factory
     * failed to calculate and never set a calculator, nothing is marked.
     */
    public void setTargetEntryDirty() {
        if (null != calculator) {
            for (ObPartitionEntryKey keys : calculator.getPartitionEntryKeys()) {
                keys.tableEntry.setAvailToDirty(keys.partId);
            }
        }
    }

    public void setDummyEntryDirty() {
        // The info line is written only when setAvailToDirty reports true.
        if (null != dummyEntry && dummyEntry.setAvailToDirty()) {
            logger.info(String.format("this dummy entry has set dirty, will be wait update, entry=%s", dummyEntry));
        }
    }

    /**
     * Feedback is applied only when the calculator resolved exactly one partition key; with zero
     * keys or several keys the feedback location is ignored.
     */
    public void updateRouteEntry(ObFBLocation fbLocation) {
        if (null != calculator && null != fbLocation) {
            ArrayList<ObPartitionEntryKey> keys = calculator.getPartitionEntryKeys();
            if (1 == keys.size()) {
                ObTableCache.updateEntry(keys.get(0).tableEntry, fbLocation);
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("isInnerConnection", isInnerConnection)
                .append("enableLDC", enableLDC)
                .append("routeStrategyEnum", routeStrategyEnum)
                .append("lastRouteCommand", lastRouteCommand)
                .append("lastCursorIndex", lastCursorIndex)
                .append("clusterName", clusterName)
                .append("calculator", calculator)
                .append("targetLocation", targetLocation)
                .append("dummyLocation", dummyLocation)
                .append("currChosenReplica", currChosenReplica)                
                .append("congestionEntry", congestionEntry)
                .append("forceRetry", forceRetry)
                .append("hasUpdateCongestionEntry", hasUpdateCongestionEntry)
                .append("congestionRetryCount", congestionRetryCount)
                .append("hasUpdateCongestionEntry", hasUpdateCongestionEntry)
                .append("plLookupTimeUs", plLookupTimeUs)
                .append("createRouterTimeUs", createRouterTimeUs)
                .append("calculatePartIdTimeUs", calculatePartIdTimeUs)
                .append("congestionLookupTimeUs", congestionLookupTimeUs)
                .append("retryGetReplicaTimeUs", retryGetReplicaTimeUs)
                .append("dummyEntry", dummyEntry)
                .append("lastException", lastException)
                .toString();
    }

    ////////// getters and setters begin ///////////
    public ObStatementRouter(String sql) {
        parser = new SqlParser(sql);
    }

    public ObStatementRouter(SqlParser parser) {
        this.parser = parser;
    }
    
    public ReplicaLocation getCurrChosenReplica() {
        return currChosenReplica;
    }
    
    public SqlParser getParser() {
        return parser;
    }

    /**
     * Falls back to an empty string when no parser is set.
     */
    public String getSql() {
        String sql = "";
        if (null != getParser()) {
            sql = getParser().getParsedSql();
        }
        return sql;
    }

    public boolean isInnerConnection() {
        return isInnerConnection;
    }

    public void setInnerConnection(boolean flag) {
        isInnerConnection = flag;
    }

    public boolean isEnableLDC() {
        return enableLDC;
    }

    /**
     * Private, so enableLDC changes only through setPriorityLocation, which sets it on every valid
     * tenant location it accepts.
     */
    private void setEnableLDC(boolean enable) {
        this.enableLDC = enable;
    }
    
    public TableEntry getDummyEntry() {
        return dummyEntry;
    }

    public void setDummyEntry(TableEntry dummyEntry) {
        // A non-null entry has its last access time renewed each time it is attached to a router.
        this.dummyEntry = dummyEntry;
        if (null != this.dummyEntry) {
            this.dummyEntry.renewLastAccessTimeUs();
        }
    }

    public LdcLocation getDummyLocation() {
        return dummyLocation;
    }

    public void setPriorityLocation(TenantLocation tenantLocation, boolean isEnableLDC) {
        // A null or invalid tenant location is ignored entirely: dummyLocation and enableLDC keep
        // their previous values and fillTargetLocation is not called.
        if (null != tenantLocation && tenantLocation.isValid()) {
            // LDC partitions are used only when the caller's flag is on, the priority location is
            // valid and the mode is leader-first or weak-read; for example, random route mode with
            // LDC enabled still takes the flat replica branch below.
            if (isEnableLDC && tenantLocation.isPriorityLocationValid()
                    && (ObRouteMode.LEADER_FIRST_ROUTE_MODE == getRouteMode()
                    || ObRouteMode.WEAK_READ_ROUTE_MODE == getRouteMode())) {
                dummyLocation.setPartitions(tenantLocation.getLdcLocation());
                // The partitions are shuffled right after loading, so routers built from the same
                // tenant location need not start from the same replica.
                dummyLocation.shuffle();
                setEnableLDC(true);
            } else {
                dummyLocation.setTenantReplicas(tenantLocation.getReplicas());
                setEnableLDC(false);

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("will not use ldc, isLDCEnabled=%b, "
                                    + "isPriorityLocationValid=%b, routeMode=%s",
                            isEnableLDC, tenantLocation.isPriorityLocationValid(), getRouteMode()));
                }
            }

            // Runs after either branch, so inner connections get the shared priority ordering
            // whether or not LDC is on.
            if (isInnerConnection()) {
                dummyLocation.priorityShuffle(innerPrioritys);
            }

            // Called last so the subclass reads the final, reordered dummy location.
            fillTargetLocation();
        }
    }

    public LdcLocation getTargetLocation() {
        return targetLocation;
    }

    public void setTargetLocation(LdcLocation targetLocation) {
        this.targetLocation = targetLocation;
    }

    public boolean hasUpdateCongestionEntry() {
        return hasUpdateCongestionEntry;
    }
    
    public ObCongestionEntry getCongestionEntry() {
        return congestionEntry;
    }

    public List<ReplicaLocation> getTargetReplicas() {
        return targetLocation.getTenantReplicas();
    }

    public List<ReplicaLocation> getDummyReplicas() {
        return dummyLocation.getTenantReplicas();
    }

    public void resetAliveCongested() {
        // Clears the alive-congested mark only when one is set; hasUpdateCongestionEntry is left
        // unchanged.
        if (null != congestionEntry && congestionEntry.isAliveCongested()) {
            congestionEntry.resetAliveCongested();
            logger.info(String.format("reset alive congested, %s", congestionEntry));
        }
    }

    public void setAliveCongestion() {
        // Records at most one alive failure per router, because the flag set below is never
        // cleared by any method here.
        if (null != congestionEntry && !hasUpdateCongestionEntry) {
            congestionEntry.setAliveFailedAt(TimeUtils.getCurrentTimeMs());
            hasUpdateCongestionEntry = true;
        }
    }

    public long getPlLookupTimeUS() {
        return plLookupTimeUs;
    }

    public void setPlLookupTimeUS(long plLookupTimeUs) {
        this.plLookupTimeUs = plLookupTimeUs;
    }

    public long getCreateRouterTimeUs() {
        return createRouterTimeUs;
    }

    public void setCreateRouterTimeUs(long createRouterTimeUs) {
        this.createRouterTimeUs = createRouterTimeUs;
    }

    public long getCalculatePartIdTimeUs() {
        return calculatePartIdTimeUs;
    }

    public void setCalculatePartIdTimeUs(long calculatePartIdTimeUs) {
        this.calculatePartIdTimeUs = calculatePartIdTimeUs;
    }

    public long getCongestionLookupTimeUs() {
        return congestionLookupTimeUs;
    }

    /**
     * Adds to the total instead of replacing it, so time from repeated lookups across retries
     * accumulates until resetStatTime.
     */
    public void addCongestionLookupTimeUs(long congestionLookupTimeUs) {
        this.congestionLookupTimeUs += congestionLookupTimeUs;
    }

    public long getRetryGetReplicaTimeUs() {
        return retryGetReplicaTimeUs;
    }

    /**
     * Accumulates like the congestion lookup time; the other three timers are overwritten by their
     * setters.
     */
    public void addRetryGetReplicaTimeUs(long retryGetReplicaTimeUs) {
        this.retryGetReplicaTimeUs += retryGetReplicaTimeUs;
    }

    /**
     * Zeroes all five timers, including the two accumulating ones.
     */
    public void resetStatTime() {
        this.plLookupTimeUs = 0;
        this.congestionLookupTimeUs = 0;
        this.createRouterTimeUs = 0;
        this.calculatePartIdTimeUs = 0;
        this.retryGetReplicaTimeUs = 0;
    }

    public long getLastValidTimeUs() {
        // Stays 0 unless the chosen replica equals the leader of the calculator's first partition
        // in its first table entry.
        long validTimeUs = 0;
        if (null != calculator) {
            TableEntry firstEntry = calculator.getFirstTableEntry();
            Long partId = calculator.getFirstPartId();
            // only when the chosen replica is the leader of
            // the first entry's first partition
            if (null != currChosenReplica
                    && null != firstEntry
                    && currChosenReplica.equals(firstEntry.getLeader(partId))) {
                validTimeUs = firstEntry.getPartLastValidTimeUs(partId);
            }
        }
        return validTimeUs;
    }

    public void renewLastValidTimeUs() {
        if (null != calculator) {
            // Renews the valid time of every resolved partition, not only the first one read by
            // getLastValidTimeUs.
            for (ObPartitionEntryKey key : calculator.getPartitionEntryKeys()) {
                key.tableEntry.renewPartLastValidTimeUs(key.partId);
            }
        }
    }

    public ObRouteStrategyEnum getRouteStrategyEnum() {
        return routeStrategyEnum;
    }

    public void setRouteStrategyEnum(ObRouteStrategyEnum routeStrategyEnum) {
        this.routeStrategyEnum = routeStrategyEnum;
    }

    public ObIDCType getLastIDCType() {
        // MAX_TYPE is returned when there is no last route command or when LDC is off for this
        // router.
        ObIDCType idc = ObIDCType.MAX_TYPE;
        if (null != lastRouteCommand && isEnableLDC()) {
            idc = lastRouteCommand.getIDCType();
        }
        return idc;
    }
    
    public ObRouteCommand getLastRouteCommand() {
        return lastRouteCommand;
    }

    public void setLastRouteCommand(ObRouteCommand lastRouteCommand) {
        this.lastRouteCommand = lastRouteCommand;
    }

    public static int[] getInnerPrioritys() {
        // Returns the shared array itself, so any change through it affects every router's
        // inner-connection ordering.
        return innerPrioritys;
    }

    public int getRouteLoopCounter() {
        return routeLoopCounter;
    }
}

/*
 * Picks the server address for a statement by walking replicas in a priority order that a subclass
 * supplies, and drops candidates that the congestion data rejects. A subclass fills targetLocation
 * and dummyLocation, then must call initCommonRouter, which binds the cluster resource and the two
 * ObLdcRouter instances its search uses. getNextAvailAddr keeps pulling candidates from
 * getNextPriorityReplica and filters each through handleCongestionLookup. Whenever
 * isIterateAllServerCompleted reports the steps exhausted, it restarts the walk through
 * resetRetryInfo. The shared cursor fields lastCursorIndex, lastRouteCommand and currSearchStep
 * carry the walk position from one call to the next.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.data.ObRouteCounterEnum;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObClusterResource;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

/**
 * This is common base for all routers which is similar. 
 */
public abstract class ObCommonRouter extends ObStatementRouter {
    private static final Log logger       = LogFactory.getLog("commonLogger");

    /**
     * Cluster resource for clusterName, looked up once in initCommonRouter; it supplies the
     * congestion manager, and getNextAvailAddr returns null while it is still null.
     */
    protected ObClusterResource cr               = null;
    /**
     * Index of the current step in the subclass's priority walk; isIterateAllServerCompleted
     * compares it to the subclass's last step, and resetRetryInfo puts it back to 0.
     */
    protected int                           currSearchStep  = 0;

    public ObCommonRouter(String sqlString) {
        super(sqlString);
    }

    public ObCommonRouter(SqlParser sqlParser) {
        super(sqlParser);
    }

    /**
     * Reports whether currSearchStep has gone past the subclass's last step; getNextAvailAddr
     * treats a true result as one finished pass and starts over.
     */
    abstract protected boolean isIterateAllServerCompleted();

    /**
     * Rewinds the whole walk: -1 and null make ObLdcRouter.searchReplica start again from the
     * first route command and the first replica, and step 0 restarts the subclass's order from its
     * top.
     */
    public void resetRetryInfo() {
        this.lastCursorIndex = -1;
        this.lastRouteCommand = null; // reset last command, we will check from highest priority
        this.currSearchStep = 0;
    }

    /**
     * is all calculate table is empty
     */
    @Override
    public boolean hasEmptyCalculateTables() {
        // Only targetLocation is checked; a non-empty dummyLocation does not change the result.
        return this.targetLocation.isEmpty();
    }

    /**
     * subclass should implement it.
     */
    @Override
    abstract public ReplicaLocation getNextPriorityReplica();

    /**
     * this function must be called at last part of fillTargetLocation() 
     */
    protected void initCommonRouter() {
        // Each part is created only while still null, so a repeat call keeps the existing resource
        // and routers, and the routers stay bound to the location objects passed when they were
        // built.
        if (null == this.cr) {
            this.cr = ObClusterResourcePool.getInstance().getClusterResource(this.clusterName);
            // A missing resource is only logged; cr stays null and later getNextAvailAddr calls
            // return null.
            if (null == this.cr) {
                logger.error(String.format(
                        "unexcepted error, fail to get and create cluster resource, cluster=%s",
                        this.clusterName));
            }
        }

        // Both routers read and write this router's cursor fields; the target one searches
        // targetLocation and the dummy one searches dummyLocation.
        if (null == targetRouter) {
            targetRouter = new ObLdcRouter(this, this.targetLocation);
        }

        if (null == dummyRouter) {
            dummyRouter = new ObLdcRouter(this, this.dummyLocation);
        }
    }

    /**
     * Walks the replicas in priority order, skipping congested ones, until a
     * replica is chosen or all retry loops are exhausted.
     */
    @Override
    public ObServerAddr getNextAvailAddr() {
        // Without a cluster resource there is no congestion manager to consult, so no address is
        // produced.
        if (null == this.cr) {
            logger.error(String.format("cr is null, clusterName=%s", this.clusterName));
            return null;
        }

        ObServerAddr targetAddr = null;
        boolean skipOut = false;

        // Cleared so the loop runs until a candidate survives the congestion check; a null
        // candidate also leaves it null and keeps the loop going.
        this.currChosenReplica = null;
        do {
            // Counts every attempt, including those that only start a new pass; the value appears
            // in the congestion log messages.
            this.congestionRetryCount++;
            // End of one full pass over all steps, counted in routeLoopCounter. When isThirdLoop
            // accepts the new count, forceRetry is turned on so congested replicas can be taken. A
            // pass that ends while forceRetry is already set stops the loop with no address.
            if (isIterateAllServerCompleted()) {
                this.routeLoopCounter++;
                if (this.forceRetry) {
                    // a full force-retry loop has already been done
                    skipOut = true;
                } else {
                    if (ObRouteCounterEnum.isThirdLoop(this.routeLoopCounter)) {
                        this.forceRetry = true;
                        logger.info("will forceRetry now");
                    }
                }

                // Reset after every finished pass so the next getNextPriorityReplica call starts
                // again at step 0 with fresh cursors.
                this.resetRetryInfo();
            }

            if (!skipOut) {
                // Time spent finding the candidate is accumulated apart from the congestion lookup
                // time recorded inside handleCongestionLookup.
                long retryGetReplicaBegin = TimeUtils.getNanoTimeUs();
                ReplicaLocation replica = getNextPriorityReplica();
                addRetryGetReplicaTimeUs((TimeUtils.getNanoTimeUs() - retryGetReplicaBegin));

                // When congestion data is unusable the candidate is taken as is, so a null
                // candidate just leads to another iteration.
                if (null != this.cr && this.cr.isCongestionAvaliable()) {
                    // sets this.currChosenReplica to null if the replica is congested
                    handleCongestionLookup(replica);
                } else {
                    logger
                        .info(String
                            .format(
                                    "skip congestion, congestion manager is not avail or disabled, replica=%s, congestionRetryCount=%d",
                                    replica, this.congestionRetryCount));
                    this.currChosenReplica = replica;
                }
            }
        } while (!skipOut && (null == this.currChosenReplica));

        // After a skipOut exit currChosenReplica is null and null is returned; otherwise the
        // replica's locality statistics are counted before its address is returned.
        if (null != this.currChosenReplica) {
            updateLDCStat();
            targetAddr = this.currChosenReplica.getAddr();
        }

        return targetAddr;
    }

    public void updateLDCStat() {
        // Counts which IDC class the last route command served; a leader chosen in leader-first
        // mode is left out of these counters.
        if (null != this.currChosenReplica && isEnableLDC()) {
            if (ObRouteMode.LEADER_FIRST_ROUTE_MODE == getRouteMode()
                    && this.currChosenReplica.isLeader()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(
                            "leader first route, currChosenReplica[%s], no need update LDC stat",
                            this.currChosenReplica));
                }
            } else {
                switch (getLastIDCType()) {
                    case SAME_IDC:
                        ObStatProcessor.getInstance().incrementCount(
                            PerfStateName.USE_SAME_IDC_COUNT);
                        break;

                    case SAME_REGION:
                        ObStatProcessor.getInstance().incrementCount(
                            PerfStateName.USE_SAME_REGION_COUNT);
                        break;

                    case OTHER_REGION:
                        ObStatProcessor.getInstance().incrementCount(
                            PerfStateName.USE_OTHER_REGION_COUNT);
                        break;

                    // Reached for MAX_TYPE or any other type; only a warning is logged.
                    default:
                        logger.warn(String.format(
                                "it should not arrive here, type=%s, this=%s", lastRouteCommand,
                                this.toString()));
                        break;
                }
            }
        }
    }

    /**
     * According the congestion status, handle them.
     * @param replica
     */
    @Override
    public void handleCongestionLookup(ReplicaLocation replica) {
        // A null replica returns at once, leaving currChosenReplica untouched and recording no
        // lookup time.
        long congestionLookupBeginUs = TimeUtils.getNanoTimeUs();
        if (null == replica) {
            return;
        }

        boolean isDeadCongested = false;
        boolean isAliveCongested = false;
        boolean isForceAliveCongested = false;

        // The replica is chosen tentatively here, and the checks below may clear it again.
        this.hasUpdateCongestionEntry = false;
        this.congestionEntry = this.cr.getCongestionManager().getCongestionEntry(replica.getAddr());
        this.currChosenReplica = replica;
        // A server with no congestion entry counts as dead, and every entry is marked dirty to
        // force a reload; in a force-retry pass only an inner connection may still use it.
        if (null == this.congestionEntry) {
            ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_CONGESTION_FAILED_TOTAL);
            isDeadCongested = true;// must be congested, just for this.currChosenReplica = null
            setAllEntryDirty();

            logger
                .warn(String
                    .format(
                            "congestion entry does not exist, we treat it as dead congested, set all dirty, replica=%s",
                            replica));
        } else {
            if (logger.isDebugEnabled()) {
                logger
                    .debug(String.format(
                            "get congestion entry, replica=%s, congestion=%s, congestionRetryCount=%d",
                            replica, this.congestionEntry, this.congestionRetryCount));
            }

            // Force-alive congestion always counts as alive congestion. Plain alive congestion is
            // waived once aliveNeedRetry says the retry time has come, after delayRetryInterval is
            // called on the entry.
            if (this.congestionEntry.isForceAliveCongested()) {
                isAliveCongested = true;
                isForceAliveCongested = true;
            } else if (this.congestionEntry.isAliveCongested()) {
                if (this.congestionEntry.aliveNeedRetry(TimeUtils.getCurrentTimeMs())) {
                    // now is retry time, we continue decide whether skip out
                    // this replica based on isDeadCongested and force_retry
                    this.congestionEntry.delayRetryInterval();
                } else {
                    isAliveCongested = true;
                }
            }

            isDeadCongested = this.congestionEntry.isDeadCongested();
            // A dead-congested leader on a replaying server stays usable in leader-first mode if
            // the table entry was validated after the congestion entry's last revalidation; the
            // milliseconds are scaled to microseconds to compare. Example: a valid time of
            // 5,000,000 us against a revalidate time of 4,000 ms (4,000,000 us) clears the dead
            // flag, while 3,000,000 us keeps it.
            if (isDeadCongested && replica.isLeader()) {
                if (getRouteMode() == ObRouteMode.LEADER_FIRST_ROUTE_MODE
                        && this.congestionEntry.isServerReplaying()) {
                    // replay server, but has leader now!
                    if (super.getLastValidTimeUs() > this.congestionEntry
                        .getLastRevalidateTimeMs() * 1000L) {
                        isDeadCongested = false;
                    } else {
                        isDeadCongested = true;
                    }

                    if (logger.isDebugEnabled()) {
                        logger
                            .debug(String
                                .format(
                                        "replay server but has leader, table entry valid timeUs=%d, congestion entry valid timeMs=%d, isDeadCongested=%b, congestion etnry=%s",
                                        super.getLastValidTimeUs(), this.congestionEntry
                                            .getLastRevalidateTimeMs(), isDeadCongested,
                                        this.congestionEntry));
                    }
                }
            }
        }

        // In a force-retry pass, a replica with a congestion entry is kept whatever its flags; one
        // without an entry is kept only for an inner connection.
        if (forceRetry) {
            if (null == this.congestionEntry) {
                if (this.isInnerConnection) {
                    logger
                        .info(String
                            .format(
                                    "dummy entry replica is not in congestion list, but we can still force retry it for inner connection, replica=%s, isInnerConnection=%b",
                                    replica, this.isInnerConnection));
                } else {
                    // can not force retry current replica
                    this.currChosenReplica = null;
                }
            } else {
                logger
                    .info(String
                        .format(
                                "force retry this replica, replica=%s, isDeadCongested=%b, isAliveCongested=%b, forceRetry=%b, congestion entry=%s",
                                this.currChosenReplica, isDeadCongested, isAliveCongested,
                                forceRetry, this.congestionEntry));
            }
        } else {
            // Outside force retry, a force-alive or dead leader in leader-first mode marks the
            // target entry dirty so its location is reloaded; the replica is still rejected by the
            // check that follows.
            if ((isForceAliveCongested || isDeadCongested)
                    && (replica.isLeader() && getRouteMode() == ObRouteMode.LEADER_FIRST_ROUTE_MODE)) {
                // we think leader is updating 
                logger
                    .info(String
                        .format(
                                "leader server is upgrading or inactive, table entry or partition entry may be updated,replica=%s, congestionEntry=%s, isForceAliveCongested=%b, isAliveCongested=%b, isDeadCongested=%b, ",
                                replica, this.congestionEntry, isForceAliveCongested,
                                isAliveCongested, isDeadCongested));

                // when leader is dead or alive-congestioned, reload location
                setTargetEntryDirty();
            }

            if (isAliveCongested || isDeadCongested) {
                // can not force retry current replica
                this.currChosenReplica = null;
            }
        }

        if (null == this.currChosenReplica) {
            logger
                .info(String
                    .format(
                            "current chosen replica is congested, will retry other replicas, replica=%s, isDeadCongested=%b, isAliveCongested=%b, isForceAliveCongested=%b, forceRetry=%b, congestion entry=%s",
                            replica, isDeadCongested, isAliveCongested, isForceAliveCongested,
                            forceRetry, this.congestionEntry));
        }

        // Lookup time goes both into the global GET_CONGESTION_TOTAL statistic and into this
        // router's own accumulated total.
        long congestionLookupTimeUS = TimeUtils.getNanoTimeUs() - congestionLookupBeginUs;
        ObStatProcessor.getInstance().increment(PerfStateName.GET_CONGESTION_TOTAL,
            congestionLookupTimeUS);
        addCongestionLookupTimeUs(congestionLookupTimeUS);
    }
}

/*
 * Routes statements leader first: it tries the partition leader, then the follower replicas, then
 * the remaining tenant servers, and finally those two groups again under the failed-candidate
 * search condition. Construction picks the route strategy from the statement type, the read-write
 * split setting and the datasource read consistency. fillTargetLocation must run before routing:
 * it takes the leader and followers from calculator, adjusts dummyLocation and targetLocation, and
 * binds the LDC routers. getNextPriorityReplica walks these steps for
 * ObCommonRouter.getNextAvailAddr, and updateTableEntryIfNecessary uses execution feedback to mark
 * entries dirty or renew their validity time.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.data.ObRouteCounterEnum;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBFollowerFirst;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 一致性适合prior 选取，route prior可以根据不同情况改变。但是单条sql的prior是一定的。
 */
public class ObLeaderFirstRouter extends ObCommonRouter {
    private static final Log                logger                 = LogFactory
                                                                       .getLog("commonLogger");

    /**
     * Replica tried at step 0; set by fillTargetLocation or setLeaderReplicaLocation, and left
     * unchanged when the calculator yields no leader.
     */
    private ReplicaLocation                 leaderReplicaLocation  = null;
    /**
     * Together with isReadWriteSeprateDeploy, decides the route strategy in
     * parseSqlAndComputeRoutePolicy.
     */
    private ObReadConsistencyEnum           datasourceReadConsistency = ObReadConsistencyEnum.INVALID;
    private boolean                         isReadWriteSeprateDeploy      = false;

    /**
     * Search steps 
     * means: leader,target,dummy,failed-target,failed-dummy
     */
    private static final int MAX_SEARCH_STEP                  = 4;

    public ObLeaderFirstRouter(String sql, ObReadConsistencyEnum readConsistency,
                                  boolean isReadWriteSeprateDeploy) {
        super(sql);
        // Both fields must be set before the parse call below, since parseSqlAndComputeRoutePolicy
        // reads them.
        this.datasourceReadConsistency = readConsistency;
        this.isReadWriteSeprateDeploy = isReadWriteSeprateDeploy;
        parseSqlAndComputeRoutePolicy(sql);
    }

    public ObLeaderFirstRouter(SqlParser parser, ObReadConsistencyEnum readConsistency,
                                  boolean isReadWriteSeprateDeploy) {
        super(parser);
        this.datasourceReadConsistency = readConsistency;
        this.isReadWriteSeprateDeploy = isReadWriteSeprateDeploy;
        // Uses the given parser directly rather than parsing the text again.
        parseSqlAndComputeRoutePolicy(parser);
    }

    @Override
    protected boolean isIterateAllServerCompleted() {
        // Steps run from 0 to MAX_SEARCH_STEP (4), so the walk is over once the step reaches 5.
        return this.currSearchStep > MAX_SEARCH_STEP;
    }

    /**
     * parse sql and compute route policy before get route 
     */
    private void parseSqlAndComputeRoutePolicy(Object obj) {
        // Accepts either raw SQL, which is parsed here, or an existing parser; any other value,
        // null included, falls back to the read-write-zone-only strategy.
        SqlParser sqlParser = null;
        if (obj instanceof String) {
            sqlParser = new SqlParser((String) obj);
        } else if (obj instanceof SqlParser) {
            sqlParser = (SqlParser) obj;
        }
        if (null == sqlParser) {
            logger.warn(String.format("parse sql and compute route policy error, [%s]", obj));
            setRouteStrategyEnum( ObRouteStrategyEnum.ONLY_READWRITE_ZONE_STRATEGY);
        } else {
            // Read-only zones are considered only in a read-write split deployment, and only for
            // statements that canSendReadOnlyZoneSql allows. In that case WEAK consistency uses
            // read-only zones alone and STRONG uses read-write zones alone. Any other value, such
            // as the INVALID default, uses STRONG_CONSISTENCY_STRATEGY.
            if (isReadWriteSeprateDeploy) {
                if (canSendReadOnlyZoneSql(sqlParser)) {
                    if (ObReadConsistencyEnum.WEAK == this.datasourceReadConsistency) {
                        setRouteStrategyEnum(ObRouteStrategyEnum.ONLY_READONLY_ZONE_STRATEGY);
                    } else if (ObReadConsistencyEnum.STRONG == this.datasourceReadConsistency) {
                        setRouteStrategyEnum(ObRouteStrategyEnum.ONLY_READWRITE_ZONE_STRATEGY);
                    } else {
                        setRouteStrategyEnum(ObRouteStrategyEnum.STRONG_CONSISTENCY_STRATEGY);
                    }
                } else {//read-write level
                    setRouteStrategyEnum(ObRouteStrategyEnum.ONLY_READWRITE_ZONE_STRATEGY);
                }
            } else {//non-read-write splitting
                setRouteStrategyEnum(ObRouteStrategyEnum.ONLY_READWRITE_ZONE_STRATEGY);
            }
        }
    }

    /**
     * Decides from the parsed statement type whether a statement may run in a read-only zone.
     */
    public boolean canSendReadOnlyZoneSql(SqlParser parse) {
        boolean canSendReadOnlyZone = false;
        switch (parse.getVisitor().getType()) {
            case SELECT:
                // Example: select 1 has a blank table name and returns true, while select * from t
                // names a table and returns false.
                boolean hasNoTable = StringUtils.isBlank(parse.getTableName());
                // just select no table can dispatch read-only zone. e.g:/** comment**/ select 1 
                if (hasNoTable) {
                    canSendReadOnlyZone=true;
                } else {
                    canSendReadOnlyZone=false;
                }
                break;
            case SET:
                // A SET with a global assignment stays in read-write zones; any other SET is
                // allowed.
                if (parse.getVisitor().isHasGlobalSet()) {
                    canSendReadOnlyZone = false;
                } else {
                    canSendReadOnlyZone = true;
                }
                break;
            // These statement types are always allowed; every type not listed in this switch is
            // refused.
            case SHOW:
            case HELP:
            case USE_DB:
            case START_TRANS:
            case COMMIT:
            case ROLLBACK:
                canSendReadOnlyZone = true;
                break;
            default:
                canSendReadOnlyZone = false;
            }
        return canSendReadOnlyZone;
    }

    @Override
    public ObRouteMode getRouteMode() {
        return ObRouteMode.LEADER_FIRST_ROUTE_MODE;
    }

    /**
     * get leader replica, follow replicas from calculator
     * adjust leader replica, follow replicas from table entry if neccessary
     */
    @Override
    public void fillTargetLocation() {
        // Clears the choice and force-retry flag left from any earlier routing so a new walk
        // starts clean.
        this.currChosenReplica = null;
        this.forceRetry = false;

        // get leader from calculator
        ReplicaLocation leaderReplica = null != this.calculator ? this.calculator.getLeader() : null;
        // if can not get leader, we still have change to use target location and dummy location
        if (null != leaderReplica) {
            // use the leader first and remove it from dummy location
            this.leaderReplicaLocation = leaderReplica;
            // The leader is removed from dummyLocation so step 2 does not offer it again. If it is
            // not found there, every entry is marked dirty and the leader is dropped, leaving step
            // 0 empty for this walk.
            if (!dummyLocation.removeReplicaByAddrSucc(leaderReplica)) {
                logger
                    .warn(String
                        .format("can not find leader from tenant server, maybe it is old, set all dirty"));
                // dummyLocation maybe an old one
                setAllEntryDirty();
                this.leaderReplicaLocation = null;
            }
        }

        // parpare follow replicas
        if (null != this.calculator) {
            // moveWeakReadReplicasFromOtherSucc gets the followers and dummyLocation; a false
            // result marks every entry dirty, but routing still goes on with what targetLocation
            // holds.
            List<ReplicaLocation> replicas = this.calculator.getFollower();
            if (null != replicas && !replicas.isEmpty()) {
                if (!targetLocation.moveWeakReadReplicasFromOtherSucc(replicas, dummyLocation)) {
                    logger
                        .warn(String
                            .format(
                                    "can not find some replica from tenant server, maybe they are old, set all dirty, replicas[%s], dummyLocation[%s]",
                                    replicas, dummyLocation));
                    // replicas or dummyLocation is an old one, so dummyLocation maybe an old one
                    setAllEntryDirty();
                }

                // shuffle in order to split traffic
                targetLocation.shuffle();
            }
        }

        // must call this at last position
        initCommonRouter();
    }

    /*leader->target->dummy->failed-target->failed-dummy*/
    @Override
    public ReplicaLocation getNextPriorityReplica() {
        // Each call resumes at currSearchStep and returns the first replica it finds without
        // advancing the step, so the next call continues the same LDC search from the shared
        // cursor. A step that yields nothing moves on to the next one; when step 4 also yields
        // nothing, the loop ends with null.
        ReplicaLocation replica = null;
        ObReplicaSearchCondition replicSearchCondition = null;
        do {
            switch (this.currSearchStep) {
                case 0:
                    replica = this.leaderReplicaLocation;
                    this.isCurrReplicaFromDummyLocation = false;
                    if (null != replica) {
                        // Step 0 advances before returning the leader, so the leader is offered
                        // once per pass.
                        this.currSearchStep++;
                    }
                    break;
                case 1:
                    // Steps 1 and 2 search targetLocation and then dummyLocation under the
                    // effective-candidate condition; isCurrReplicaFromDummyLocation records which
                    // group produced the replica.
                    replicSearchCondition = ObReplicaSearchCondition.getSearchCondition(
                        this.forceRetry, true/*just search from effective*/);
                    replica = targetRouter.searchReplica(this.cr.getCongestionManager(),
                            this.routeStrategyEnum, replicSearchCondition);
                    this.isCurrReplicaFromDummyLocation = false;
                    break;
                case 2:
                    replicSearchCondition = ObReplicaSearchCondition.getSearchCondition(
                        this.forceRetry, true/*just search from effective*/);
                    replica = dummyRouter.searchReplica(this.cr.getCongestionManager(),
                            this.routeStrategyEnum, replicSearchCondition);
                    this.isCurrReplicaFromDummyLocation = true;
                    break;
                case 3:
                    // failed candidates are skipped in the first loop
                    if (ObRouteCounterEnum.isFirstLoop((this.routeLoopCounter))) {
                        replica = null;
                        break;
                    }
                    replicSearchCondition = ObReplicaSearchCondition.getSearchCondition(
                        this.forceRetry, false/*just search from failed*/);
                    replica = targetRouter.searchReplica(this.cr.getCongestionManager(),
                            this.routeStrategyEnum, replicSearchCondition);
                    this.isCurrReplicaFromDummyLocation = false;
                    break;
                case 4:
                    // failed candidates are skipped in the first loop
                    if (ObRouteCounterEnum.isFirstLoop((this.routeLoopCounter))) {
                        replica = null;
                        break;
                    }
                    replicSearchCondition = ObReplicaSearchCondition.getSearchCondition(
                        this.forceRetry, false/*just search from failed*/);
                    replica = dummyRouter.searchReplica(this.cr.getCongestionManager(),
                            this.routeStrategyEnum, replicSearchCondition);
                    this.isCurrReplicaFromDummyLocation = true;
                    break;
                // Reached only when entered with the step already past 4; after logging, the step
                // grows and the loop ends with null.
                default:
                    logger.error(String.format(
                            "there is no replica meet command,leaderReplica=%s,"
                                    + " targetLocation=%s, dummyLocation=%s", this.leaderReplicaLocation,
                            targetLocation, dummyLocation));
                    break;
            }// end switch

            if (logger.isDebugEnabled()) {
                logger.debug(String
                    .format(
                            "one search, currSearchStep=%d, replica=%s, routePolicy=%s, forceRetry=%s,"
                                    + " replicSearchCondition=%s, lastRouteCommand=%s, targetLocation=%s, dummyLocation=%s",
                            this.currSearchStep, replica, routeStrategyEnum, this.forceRetry,
                            replicSearchCondition, this.lastRouteCommand,
                            targetLocation.toSimpleString(), dummyLocation.toSimpleString()));
            }

            if (null != replica) {
                return replica;
            }

            // A null from an LDC router has already reset the shared cursor, so the next step
            // starts from its first command and replica.
            this.currSearchStep++;
        } while (!isIterateAllServerCompleted());

        return replica;
    }

    /**
     * Marks the table entry dirty when the execution place differs from the expected one,
     * and refreshes the validate time when the leader executed locally.
     * 
     * @param isRemoteExecute if transfer from old server to new server
     * @param type for server session vars changed
     * @param fbLocation
     */
    @Override
    public void updateTableEntryIfNecessary(boolean isRemoteExecute, ObFBFollowerFirst.ObFollowerFirstFeedbackType type,
                           ObFBLocation fbLocation) {
        // if we do not get table-entry, we only compute route but not update 
        // table-entry and partition-entry
        if ((null == calculator) || (calculator.getPartitionEntryKeys().isEmpty()) ||
        // may has exception before getNextAvailableAddr()
                (null == currChosenReplica)) {
            // Without a calculator, partition keys or a chosen replica, there is nothing to
            // compare the feedback against.
            return;
        }

        // strong consistent: a leader is expected to execute locally
        boolean isExpectRemoteExecute = !(this.currChosenReplica.isLeader());
        // A leader is expected to execute where it was sent and a follower remotely; a mismatch
        // marks the target entry dirty. Example: a leader whose statement was forwarded gives
        // expected false against actual true.
        if (isExpectRemoteExecute != isRemoteExecute) {
            logger.info(String.format(
                    "consistency strong, table entry or partition entry may be updated,"
                            + " currentChosenReplica=%s, currRouteCommand=%s, isRemoteExecute=%b,"
                            + " isExpectRemoteExecute=%b, calculator=%s, sql=%s", this.currChosenReplica,
                    this.lastRouteCommand, isRemoteExecute, isExpectRemoteExecute, this.calculator,
                    CommonUtils.getPrintedSql(getParser().getParsedSql())));

            // reload all
            this.setTargetEntryDirty();
        }

        if ((!isRemoteExecute) && (this.currChosenReplica.isLeader())) {
            // The renewed time is what handleCongestionLookup compares with the congestion entry's
            // revalidate time when it decides about a leader on a replaying server.
            renewLastValidTimeUs();
        }
        if (null != fbLocation && fbLocation.isValid()) {
            // A valid feedback location is applied to the route entry through updateRouteEntry.
            updateRouteEntry(fbLocation);
        }
    }

    /*
     * when LEADER_REROUTE_FLAG, or force refresh table location, 
     * we can set leader to route request
     */
    public void setLeaderReplicaLocation(ReplicaLocation leaderReplicaLocation) {
        // Takes effect at step 0 of the next pass, and is replaced again by any fillTargetLocation
        // call that gets a leader.
        this.leaderReplicaLocation = leaderReplicaLocation;
    }

    public ReplicaLocation getLeaderReplicaLocation() {
        return this.leaderReplicaLocation;
    }

    public ObRouteStrategyEnum getComputedRouteStrategy() {
        // Returns the strategy fixed by parseSqlAndComputeRoutePolicy during construction.
        return routeStrategyEnum;
    }
}

/*
 * Routes weak-read SQL to replicas by preparing a target location from the calculator's replica
 * list and then walking a fixed four-step search that alternates between the target router and the
 * dummy router. fillTargetLocation must run before getNextPriorityReplica: it resets the chosen
 * replica and retry flag, fills and shuffles the target location, initialises the common router
 * and may replace the strategy. The search step is inherited state that persists across calls, so
 * each call resumes at the step where the last one stopped. After execution,
 * updateTableEntryIfNecessary compares where the replica came from with where the server ran the
 * query and marks or refreshes routing entries.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.data.ObRouteCounterEnum;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBFollowerFirst;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.List;

public class ObWeakReadRouter extends ObCommonRouter {
    private static final Log logger     = LogFactory
                                            .getLog("commonLogger");
    /**
     * Highest search step index; steps 0 to 3 are tried, so the search counts as finished once the
     * step reaches 4.
     */
    private static final int MAX_SEARCH_STEP = 3;

    /**
     * An INVALID strategy falls back to READONLY_ZONE_FIRST_STRATEGY and any other value is kept;
     * the parser-based constructor below applies the same rule.
     */
    public ObWeakReadRouter(String sql, ObRouteStrategyEnum routeStrategyEnum) {
        super(sql);
        setRouteStrategyEnum(ObRouteStrategyEnum.INVALID == routeStrategyEnum ? ObRouteStrategyEnum.READONLY_ZONE_FIRST_STRATEGY : routeStrategyEnum);

    }

    public ObWeakReadRouter(SqlParser parser, ObRouteStrategyEnum routeStrategyEnum) {
        super(parser);
        setRouteStrategyEnum(ObRouteStrategyEnum.INVALID == routeStrategyEnum ? ObRouteStrategyEnum.READONLY_ZONE_FIRST_STRATEGY : routeStrategyEnum);
    }

    @Override
    protected boolean isIterateAllServerCompleted() {
        return currSearchStep > MAX_SEARCH_STEP;
    }

    @Override
    public ObRouteMode getRouteMode() {
        return ObRouteMode.WEAK_READ_ROUTE_MODE;
    }

    @Override
    public void fillTargetLocation() {
        // Cleared first so a chosen replica or retry flag from an earlier statement does not carry
        // into this routing pass.
        currChosenReplica = null;
        forceRetry = false;
        if (null != calculator) {
            List<ReplicaLocation> replicas = calculator.getReplicaLocations();
            if (null != replicas && !replicas.isEmpty()) {
                // When some calculated replicas cannot be moved over from the dummy location,
                // every entry is marked dirty; the target location is shuffled either way, so
                // searches do not always start from the same replica.
                if (!targetLocation.moveWeakReadReplicasFromOtherSucc(replicas, dummyLocation)) {
                    logger.warn(String.format("can not find some replica from tenant server, "
                                              + "maybe they are old, set all dirty, replicas[%s], "
                                              + "dummyLocation[%s]", replicas, dummyLocation));
                    setAllEntryDirty();
                }
                targetLocation.shuffle();
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("no target replicas found, use dummy entry[%s] to route",
                                           dummyEntry));
            }
        }

        initCommonRouter();

        // if it is read write not separated, force route policy
        if (null != cr && !cr.isReadWriteSeparateDeploy()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("will change routeStragy from %s to %s",
                                           routeStrategyEnum,
                                           ObRouteStrategyEnum.NON_RW_SEPARATION_STRATEGY));
            }
            // Because this override comes after initCommonRouter, the strategy given to the
            // constructor is kept only for read-write separated deployments; otherwise every later
            // search in getNextPriorityReplica uses NON_RW_SEPARATION_STRATEGY.
            routeStrategyEnum = ObRouteStrategyEnum.NON_RW_SEPARATION_STRATEGY;
        }
    }

    @Override
    public ReplicaLocation getNextPriorityReplica() {
        ReplicaLocation replica = null;
        ObReplicaSearchCondition replicSearchCondition = null;
        // Returns the first replica found without advancing currSearchStep, so a later call
        // searches the same step again; only a null result moves on. Steps 0 and 1 search target
        // then dummy with the condition flag true, steps 2 and 3 repeat them with it false.
        do {
            switch (currSearchStep) {
                case 0:
                    replicSearchCondition = ObReplicaSearchCondition
                        .getSearchCondition(forceRetry, true);
                    replica = targetRouter.searchReplica(cr.getCongestionManager(),
                                                         routeStrategyEnum,
                                                         replicSearchCondition);
                    isCurrReplicaFromDummyLocation = false;
                    break;
                case 1:
                    replicSearchCondition = ObReplicaSearchCondition
                        .getSearchCondition(forceRetry, true);
                    replica = dummyRouter.searchReplica(cr.getCongestionManager(),
                                                        routeStrategyEnum,
                                                        replicSearchCondition);
                    // Marks replicas taken from the dummy router; updateTableEntryIfNecessary
                    // reads this flag as the expectation that the statement executes remotely.
                    isCurrReplicaFromDummyLocation = true;
                    break;
                case 2:
                    // only searched again after the first routing loop
                    if (ObRouteCounterEnum.isFirstLoop(routeLoopCounter)) {
                        // In the first routing loop steps 2 and 3 yield null, so with both routers
                        // empty the first loop goes 0, 1, 2, 3, reaches step 4 and returns null;
                        // isCurrReplicaFromDummyLocation keeps its earlier value here.
                        replica = null;
                        break;
                    }
                    replicSearchCondition = ObReplicaSearchCondition
                        .getSearchCondition(forceRetry, false);
                    replica = targetRouter.searchReplica(cr.getCongestionManager(),
                                                         routeStrategyEnum,
                                                         replicSearchCondition);
                    isCurrReplicaFromDummyLocation = false;
                    break;
                case 3:
                    // only searched again after the first routing loop
                    if (ObRouteCounterEnum.isFirstLoop(routeLoopCounter)) {
                        replica = null;
                        break;
                    }
                    replicSearchCondition = ObReplicaSearchCondition
                        .getSearchCondition(forceRetry, false);
                    replica = dummyRouter.searchReplica(cr.getCongestionManager(),
                                                        routeStrategyEnum,
                                                        replicSearchCondition);
                    isCurrReplicaFromDummyLocation = true;
                    break;
                // Reached only when a call starts with currSearchStep already past 3; the do-while
                // still runs once, logs, increments the step and returns null.
                default:
                    logger.error(String.format("there is no replica meet command, "
                                               + "targetLocation=%s, dummyLocation=%s",
                                               targetLocation, dummyLocation));
                    break;
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String
                    .format("one search, currSearchStep=%d, replica=%s, "
                            + "routePolicy=%s, forceRetry=%s, replicSearchCondition=%s, "
                            + "lastRouteCommand=%s, targetLocation=%s, dummyLocation=%s",
                            currSearchStep, replica, routeStrategyEnum, forceRetry,
                            replicSearchCondition, lastRouteCommand,
                            targetLocation.toSimpleString(), dummyLocation.toSimpleString()));
            }

            if (null != replica) {
                return replica;
            } else {
                currSearchStep++;
            }
        } while (!isIterateAllServerCompleted());
        return replica;
    }

    @Override
    public void updateTableEntryIfNecessary(boolean isRemoteExecute, ObFBFollowerFirst.ObFollowerFirstFeedbackType type, ObFBLocation fbLocation) {
        // Nothing to check without a calculator, without partition keys or when no replica was
        // chosen.
        if (null == calculator || calculator.getPartitionEntryKeys().isEmpty() || null == currChosenReplica) {
            return;
        }

        // A replica from the dummy location is expected to run remotely and one from the target
        // location locally; when the server's report differs, the target entry is marked dirty.
        boolean isExpectRemoteExecute = isCurrReplicaFromDummyLocation;
        //consistency weak, only using entry to calc may have a different route
        //update route policy by feedback can solve this case
        if (isExpectRemoteExecute != isRemoteExecute) {
            logger
                .info(String
                    .format("consistency weak, table entry or partition entry may be updated, "
                            + "currentChosenReplica=%s, currRouteCommand=%s, isRemoteExecute=%b, isExpectRemoteExecute=%b, "
                            + "calculator=%s, sql=%s",
                            currChosenReplica, lastRouteCommand, isRemoteExecute,
                            isExpectRemoteExecute, calculator,
                            CommonUtils.getPrintedSql(getParser().getParsedSql())));
            setTargetEntryDirty();
        }
        // Feedback carrying a valid location is applied whether or not the mismatch above
        // occurred.
        if (null != fbLocation && fbLocation.isValid()) {
            updateRouteEntry(fbLocation);
        }
    }
}

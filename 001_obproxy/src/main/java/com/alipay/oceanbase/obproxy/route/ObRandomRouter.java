/*
 * Routes by rotating through every replica of dummyLocation instead of by partition location.
 * fillTargetLocation takes the replica list, and each getNextAvailAddr call returns the next
 * address in turn, so fillTargetLocation must run first or only null comes back. The feedback,
 * congestion and empty-table hooks do nothing here.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBFollowerFirst;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;

import java.util.List;

public class ObRandomRouter extends ObStatementRouter {

    protected List<ReplicaLocation> allReplica   = null;
    /**
     * Counts picks across calls and is never reset here, so the rotation continues from where it
     * was after the list is refreshed.
     */
    protected int                   replicaIndex = 0;

    public ObRandomRouter(String sql) {
        super(sql);
    }

    public ObRandomRouter(SqlParser parser) {
        super(parser);
    }

    @Override
    public ObRouteMode getRouteMode() {
        return ObRouteMode.RANDOM_ROUTE_MODE;
    }

    @Override
    public ReplicaLocation getNextPriorityReplica() {
        // The flag is set even when null is returned below.
        isCurrReplicaFromDummyLocation = true;
        // no replica left to choose from
        if (null == allReplica || allReplica.isEmpty()) {
            return null;
        }
        // The modulo wraps the counter: with three replicas, replicaIndex 4 selects index 1.
        int tmpIdex = replicaIndex % allReplica.size();
        ReplicaLocation replica = allReplica.get(tmpIdex);
        replicaIndex++;
        return replica;
    }

    @Override
    public void fillTargetLocation() {
        allReplica = dummyLocation.getAllReplicas();
    }

    @Override
    public ObServerAddr getNextAvailAddr() {
        ObServerAddr targetAddr = null;
        currChosenReplica = getNextPriorityReplica();
        if (null != currChosenReplica) {
            targetAddr = currChosenReplica.getAddr();
        }
        return targetAddr;
    }

    @Override
    public void updateTableEntryIfNecessary(boolean isRemoteExecute,
                                            ObFBFollowerFirst.ObFollowerFirstFeedbackType type,
                                            ObFBLocation fbLocation) {
    }

    @Override
    public void handleCongestionLookup(ReplicaLocation replica) {
    }

    /**
     * Always false, whatever the router's state.
     */
    @Override
    public boolean hasEmptyCalculateTables() {
        return false;
    }
}

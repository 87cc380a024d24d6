/*
 * Random router that first removes the calculator's leader replica from dummyLocation and then
 * lets the parent take the remaining replicas for round-robin picking.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;

public class ObOnlyFollowerRandomRouter extends ObRandomRouter {

    public ObOnlyFollowerRandomRouter(String sql) {
        super(sql);
    }

    public ObOnlyFollowerRandomRouter(SqlParser parser) {
        super(parser);
    }

    @Override
    public ObRouteMode getRouteMode() {
        return ObRouteMode.ONLY_FOLLOWER_RANDOM_ROUTE_MODE;
    }

    @Override
    public void fillTargetLocation() {
        currChosenReplica = null;
        forceRetry = false;
        // With no calculator, or no leader among the intersected replicas, null is passed to
        // removeReplicaByAddr.
        ReplicaLocation leaderReplica = null != calculator ? calculator.getLeader() : null;
        dummyLocation.removeReplicaByAddr(leaderReplica);

        // same as random route mode, except that the leader replica must not be chosen
        super.fillTargetLocation();
    }

}

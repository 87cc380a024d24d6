package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.LdcLocation;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry;
import com.alipay.oceanbase.obproxy.data.PartitionLocation;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.CongestionManager;

import java.util.List;

/**
 * Walks one LdcLocation command by command. Progress is kept in the shared router's
 * lastRouteCommand and lastCursorIndex, so target and dummy routers share one cursor, and a
 * finished search resets it.
 */
public class ObLdcRouter {
    private static final Log logger = LogFactory.getLog("commonLogger");

    private LdcLocation      ldcLocation    = null;
    private ObCommonRouter   commonRouter   = null;

    public ObLdcRouter(ObCommonRouter commonRouter, LdcLocation ldcLocation) {
        this.commonRouter = commonRouter;
        this.ldcLocation = ldcLocation;
    }

    /**
     * Search a available replica according to route strategy.
     * @param congestionManager
     * @param routeStrategy
     * @param replicSearchCondition
     * @return
     */
    public ReplicaLocation searchReplica(CongestionManager congestionManager,
                                                 ObRouteStrategyEnum routeStrategy,
                                                 ObReplicaSearchCondition replicSearchCondition) {
        // Make sure all the command is in priority descent order.
        List<ObRouteCommand> routeCommandList = ObRouteStrategy
            .getCommandsByStrategy(routeStrategy);
        // An unknown strategy returns null without touching the stored progress.
        if (null == routeCommandList) {
            String errMsg = String.format("invalid route policy when search replica, routeStrategy=%s", routeStrategy);
            logger.error(errMsg);
            return null;
        }

        // find last command, continue process it
        if (null != this.commonRouter.lastRouteCommand) {
            // Resumes at the last command itself rather than the next one, because its replicas
            // past lastCursorIndex have not been visited. An unknown command restarts from the
            // first.
            int index = routeCommandList.indexOf(this.commonRouter.lastRouteCommand);
            if (index < 0) {
                logger
                    .error(String
                        .format(
                                "invalid last command, lastRouteCommand=%s, index=%d, routeStrategy=%s, routeCommanList=%s, sercahCondition=%s",
                                this.commonRouter.lastRouteCommand, index, routeStrategy, routeCommandList,
                                replicSearchCondition));
                index = 0;
                this.commonRouter.lastCursorIndex = -1;
            }
            routeCommandList = routeCommandList.subList(index, routeCommandList.size());//[index, orignalSize)
        }

        // route for every command.
        // try to find a replica for every zone priority
        for (ObRouteCommand routeCommand : routeCommandList) {
            // Recorded before searching, so a replica rejected later resumes from this command.
            this.commonRouter.lastRouteCommand = routeCommand;// Always record.

            PartitionLocation partitionLocation = null;
            switch (routeCommand.getIDCType()) {
                case SAME_IDC:
                    // Partitions are indexed 0 for same IDC, 1 for same region and 2 for other
                    // region. A near search reads only 0 and 1 and a far search only 2, so the
                    // array needs three entries.
                    if (replicSearchCondition.isNeedSameRegion()) {
                        partitionLocation = ldcLocation.getPartitions()[0];
                    }
                    break;

                case SAME_REGION:
                    if (replicSearchCondition.isNeedSameRegion()) {
                        partitionLocation = ldcLocation.getPartitions()[1];
                    }
                    break;
                case OTHER_REGION:
                    if (!replicSearchCondition.isNeedSameRegion()) {
                        partitionLocation = ldcLocation.getPartitions()[2];
                    }
                    break;

                default:
                    logger.error(String.format("ldc router,ldc type is wrong, ldcType=%s",
                            routeCommand.getIDCType()));
                    break;
            }

            // Whether or not a replica is found, the cursor is reset to -1 after this command
            // fails, so the next command starts at its first replica.
            if (null != partitionLocation) {
                int cursorIndex = -1;
                // Every replica moves the cursor, filtered ones too, so none is revisited within
                // the command.
                for (ReplicaLocation replicaLocation : partitionLocation.getReplicas()) {
                    ++cursorIndex;
                    // skip replicas already visited in a previous search
                    if (cursorIndex <= this.commonRouter.lastCursorIndex) {
                        continue;
                    }
                    // record
                    this.commonRouter.lastCursorIndex = cursorIndex;

                    // filter by congestion
                    ObCongestionEntry congestionEntry = null;
                    // With no congestion manager, or no entry for the address, the replica is
                    // returned unfiltered.
                    if (null != congestionManager && congestionManager.isCongestionAvaliable()) {
                        if (null != (congestionEntry = congestionManager
                            .getCongestionEntry(replicaLocation.getAddr()))) {
                            // A replica is returned only if its zone type equals the one the
                            // command names.
                            if (congestionEntry.getCongestionZoneState().getZoneType() != routeCommand.getZoneTypeEnum()) {
                                continue;
                            }

                            boolean isZoneMerging = congestionEntry.isZoneMerging();
                            boolean isRequiredMerging = (routeCommand.getReplicStatusEnum() == ObReplicStatusEnum.MERGING);
                            boolean isIgnoreMergeStatus = ObGlobalConfig.getInstance()
                                .isEnableIgnoreMergeStatus();

                            // unless merge status is ignored, skip replicas whose
                            // merging state differs from the one the command requires
                            if (!isIgnoreMergeStatus && isZoneMerging != isRequiredMerging) {
                                continue;
                            }
                        }
                    }

                    // got it,return this replica and update iterate position
                    return replicaLocation;
                }// ends loop partition
            }

            // reach here, indicating it does not find a suitable replica
            // in current command's zone, reset for next iteration.
            this.commonRouter.lastCursorIndex = -1;
        }

        // reach here after trying every command, indicating it does not find
        // a suitable replica, reset for next iteration.
        this.commonRouter.lastRouteCommand = null;
        // Both are reset so the next search starts over from the first command.
        this.commonRouter.lastCursorIndex = -1;

        return null;
    }
}

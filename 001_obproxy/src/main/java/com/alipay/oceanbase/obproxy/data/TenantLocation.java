/*
 * Holds a tenant's replica locations as a list of partitions and gives callers a randomized
 * replica order for routing. Each setter resets state, builds partitions from its input (through
 * toFollower or by rewriting leader roles to FOLLOWER), shuffles replicas inside each partition
 * and accumulates serverCount; setPartitions and setReplicas also shuffle the partition list.
 * isValid gates every read. getReplicas walks all partitions from a random start, wrapping through
 * getNextPartitionLocation. initPriorityLocation sorts the current replicas into ldcLocation by
 * region and IDC, so it must run after the partitions are set and again after any setter, because
 * reset clears ldcLocation.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.CongestionManager;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TenantLocation implements TableLocation {
    private static final Log logger                   = LogFactory.getLog("commonLogger");

    /**
     * Initial capacity of partitions; the single-partition setters store at most one entry.
     */
    private static final int DEFAULT_PARTITION_COUNT  = 1;

    private List<PartitionLocation> partitions        = new ArrayList<PartitionLocation>(
                                                          DEFAULT_PARTITION_COUNT);

    /**
     * Replicas grouped by closeness to the application IDC; filled only by initPriorityLocation
     * and cleared by reset, and public so callers can read it directly.
     */
    public LdcLocation              ldcLocation       = new LdcLocation();

    /**
     * Sum of validCount() over the stored partitions, kept in step by every add path and zeroed by
     * reset; it also sizes the result list in getReplicas.
     */
    private long                    serverCount       = 0;

    @Override
    public final boolean isValid() {
        // Both checks matter: setPartitions and setReplicas can store partitions whose validCount
        // is 0, leaving a non-empty list with serverCount still 0.
        return serverCount > 0 && !partitions.isEmpty();
    }

    /*
     * not support now
     */
    @Override
    public final boolean existLeader() {
        // Leader lookup is not offered here: existLeader is always false and getLeader always
        // null, consistent with the setters that rewrite leader roles to FOLLOWER.
        return false;
    }

    @Override
    public final ReplicaLocation getLeader() {
        return null;
    }

    /**
     * A sum starting at 1, so the result does not depend on the shuffled partition order; int
     * overflow simply wraps.
     */
    public int partitionsHash() {
        int hashCode = 1;
        for (PartitionLocation part : partitions) {
            hashCode += part.replicaHash();
        }
        return hashCode;
    }

    /**
     * Returns null when the location is invalid; otherwise the replica list of the partition
     * chosen by getNextPartitionLocation.
     */
    public List<ReplicaLocation> getNextReplicas(int index) {
        List<ReplicaLocation> replicas = null;
        if (isValid()) {
            PartitionLocation partition = getNextPartitionLocation(index);
            if (null != partition) {
                replicas = partition.getReplicas();
            }
        }
        return replicas;
    }

    public PartitionLocation getNextPartitionLocation(int index) {
        if (isValid()) {
            // Wraps a non-negative index into range, e.g. index 5 with 3 partitions selects
            // partition 2, so callers can pass start + offset without a bounds check.
            index %= partitions.size();
            return partitions.get(index);
        } else {
            return null;
        }
    }

    @Override
    public List<ReplicaLocation> getReplicas() {
        if (isValid()) {
            List<ReplicaLocation> allReplicas = new ArrayList<ReplicaLocation>((int) serverCount);
            // Reused scratch list, cleared per partition so each partition's replicas are shuffled
            // on their own.
            List<ReplicaLocation> partitionReplicas = new ArrayList<ReplicaLocation>(3);

            // With 3 partitions and a random start of 2, the loop asks for 2, 3 and 4, which the
            // modulo maps to partitions 2, 0 and 1.
            int index = CommonUtils.getRandomNum(0, partitions.size());
            for (int i = 0; i < partitions.size(); ++i) {
                partitionReplicas.clear();
                partitionReplicas.addAll(getNextReplicas(index + i));
                // Shuffles only this local list, so the stored partition keeps its order.
                Collections.shuffle(partitionReplicas);
                allReplicas.addAll(partitionReplicas);
            }

            // Replicas come out grouped partition by partition and are never interleaved across
            // partitions.
            return allReplicas;
        } else {
            return null;
        }
    }

    @Override
    public final long validCount() {
        return serverCount;
    }

    public final long getPartitionCount() {
        return partitions.size();
    }
    
    public LdcLocation getLdcLocation() {
        return ldcLocation;
    }

    public void setLdcLocation(LdcLocation ldcLocation) {
        this.ldcLocation = ldcLocation;
    }

    public boolean isPriorityLocationValid() {
        return ldcLocation.isValid();
    }

    /**
     * A negative or out-of-range index gives 0 instead of throwing.
     */
    public final long getReplicaCount(long partitionIdx) {
        if (partitionIdx < partitions.size() && partitionIdx >= 0) {
            return partitions.get((int) partitionIdx).validCount();
        } else {
            return 0;
        }
    }

    /**
     * Clears partitions, the count and the LDC grouping together so they never disagree; every
     * setter starts here.
     */
    public void reset() {
        partitions.clear();
        serverCount = 0;
        ldcLocation.reset();
    }

    /**
     * Appends without a reset or a list shuffle. An invalid partition is ignored, and a null from
     * toFollower also skips the add, leaving serverCount unchanged.
     */
    public void addPartition(PartitionLocation partition) {
        if (partition.isValid()) {
            PartitionLocation tmpPartition = partition.toFollower();
            if (null != tmpPartition) {
                tmpPartition.shuffle();
                serverCount += tmpPartition.validCount();
                partitions.add(tmpPartition);
            }
        }
    }

    public void setPartition(PartitionLocation partition) {
        reset();
        addPartition(partition);
    }

    /**
     * Replaces all partitions. The argument must not be null because isEmpty is called on it
     * directly, and unlike addPartition the entries are not checked with isValid first.
     */
    public void setPartitions(List<PartitionLocation> partitions) {
        reset();
        if (!partitions.isEmpty()) {
            for (int i = 0; i < partitions.size(); ++i) {
                PartitionLocation partition = partitions.get(i).toFollower();
                if (null != partition) {
                    partition.shuffle();
                    serverCount += partition.validCount();
                    this.partitions.add(partition);
                }
            }
            Collections.shuffle(this.partitions);
        }
    }

    /**
     * Null or empty input, or a list whose first replica is not a leader (toPartitionList returns
     * null), leaves the location reset and invalid.
     */
    public void setReplicas(List<ReplicaLocation> replicas) {
        reset();
        if (null != replicas && !replicas.isEmpty()) {
            List<PartitionLocation> partitions = toPartitionList(replicas);
            if (null != partitions) {
                for (PartitionLocation partition : partitions) {
                    partition.shuffle();
                    serverCount += partition.validCount();
                    this.partitions.add(partition);
                }
                Collections.shuffle(this.partitions);
            }
        }
    }

    /**
     * Puts every replica into one partition regardless of leader boundaries and demotes leaders to
     * FOLLOWER; e.g. [L, F, L, F] becomes one partition of four followers.
     */
    public void setReplicasWithRsList(List<ReplicaLocation> replicas) {
        reset();
        if (null != replicas && !replicas.isEmpty()) {
            PartitionLocation partition = new PartitionLocation();
            for (int i = 0; i < replicas.size(); ++i) {
                ReplicaLocation replica = new ReplicaLocation(replicas.get(i));
                if (replica.isLeader()) {
                    replica.setRole(ObServerRole.FOLLOWER);
                }
                partition.addReplica(replica);
            }
            partition.shuffle();
            serverCount += partition.validCount();
            partitions.add(partition);
        }
    }

    /**
     * Splits a flat list at leaders: each leader opens a new partition and the non-leaders after
     * it join that partition. [L1, F1, F2, L2, F3] yields {L1, F1, F2} and {L2, F3}, with L1 and
     * L2 set to FOLLOWER. A first element that is not a leader returns null, which also keeps the
     * else branch from meeting a null partition.
     */
    public static List<PartitionLocation> toPartitionList(List<ReplicaLocation> replicas) {
        if (null != replicas && !replicas.isEmpty() && replicas.get(0).isLeader()) {
            List<PartitionLocation> partitions = new ArrayList<PartitionLocation>();
            PartitionLocation partition = null;
            for (int i = 0; i < replicas.size(); ++i) {
                ReplicaLocation replica = new ReplicaLocation(replicas.get(i));
                if (replica.isLeader()) {
                    replica.setRole(ObServerRole.FOLLOWER);
                    partition = new PartitionLocation();
                    partition.addReplica(replica);
                    partitions.add(partition);
                } else {
                    partition.addReplica(replica);
                }
            }
            return partitions;
        }
        return null;
    }

    /**
     * Sorts every current replica into ldcLocation as same IDC, same region only, or other region,
     * relative to the application IDC from global config. Nothing is grouped unless that IDC is
     * non-blank, congestionManager is present and the virtual region found for the lowercased IDC
     * is valid. ldcLocation is not cleared here, so reset or a setter must run first.
     */
    public void initPriorityLocation(CongestionManager congestionManager, String clusterName,
                                     boolean needPrintInitLog) {
        String appIDCInfo = ObGlobalConfig.getInstance().getAppIDCInfo();
        ObVirtualRegion appRegions = null;
        if (StringUtils.isNotBlank(appIDCInfo) && null != congestionManager) {
            appRegions = congestionManager.getVirtualRegionInfo(appIDCInfo.toLowerCase());
            if (null != appRegions && appRegions.isValid()) {
                for (PartitionLocation partition : partitions) {
                    for (ReplicaLocation replica : partition.getReplicas()) {
                        ObCongestionEntry congestionEntry = congestionManager
                            .getCongestionEntry(replica.getAddr());
                        // A replica with no congestion entry is skipped and lands in no LDC group.
                        if (null == congestionEntry) {
                            logger
                                .info(String
                                    .format(
                                        "congestionEntry is null, maybe server list is old one, ignore it, %s",
                                        replica));
                            continue;
                        }
                        String zoneRegionName = congestionEntry.getRegionName();
                        // A replica outside the application's virtual regions goes straight to the
                        // other-region group; the match type only splits replicas that are in the
                        // same region.
                        if (appRegions.getVirtualRegions().contains(zoneRegionName)) {
                            switch (appRegions.getRegionMatchType()) {
                                case ZONEIDC_EQUAL_MATCH:
                                    // The IDC name is compared case-insensitively with appIDCInfo;
                                    // a blank IDC name counts as same region only.
                                    if (StringUtils.isNotBlank(congestionEntry.getIdcName())
                                        && congestionEntry.getIdcName().equalsIgnoreCase(
                                            appIDCInfo)) {
                                        ldcLocation.addSameIDCReplica(replica);
                                    } else {
                                        ldcLocation.addOnlySameRegionReplica(replica);
                                    }
                                    break;
                                case ZONENAME_PREFIX_MATCH:
                                    // The lowercased zone name must start with appIDCInfo; e.g.
                                    // appIDCInfo idc1 and zone IDC1_A give idc1_a, so the replica
                                    // counts as same IDC.
                                    if (congestionEntry.getZoneName().toLowerCase()
                                        .startsWith(appIDCInfo)) {
                                        ldcLocation.addSameIDCReplica(replica);
                                    } else {
                                        ldcLocation.addOnlySameRegionReplica(replica);
                                    }
                                    break;
                                case OCP_CONFIG_MATCH:
                                    // This match type works at region level only, so these
                                    // replicas never enter the same-IDC group.
                                    ldcLocation.addOnlySameRegionReplica(replica);
                                    break;
                                // An invalid or unknown match type logs an error and leaves the
                                // replica in no group.
                                case INVALID:
                                    logger.error("idc region match type is invalid");
                                    break;
                                default:
                                    logger.error("unexpected, invalid RegionMatchType");
                                    break;
                            }
                        } else {
                            ldcLocation.addOtherRegionReplica(replica);
                        }
                    }
                }
                // needPrintInitLog only gates logging; the grouping above happens either way.
                if (needPrintInitLog) {
                    logger.info(String
                        .format(
                            "succ to init ldc location, appIDCInfo=%s, clusterName=%s, appRegionInfo=%s, %s",
                            appIDCInfo, clusterName, appRegions, toSimpleString()));
                }
            } else {
                if (needPrintInitLog) {
                    logger
                        .warn(String
                            .format(
                                "failed to get appRegionInfos, maybe set error appIDCInfo=%s, clusterName=%s, appRegions=%s, zoneInfoList=%s",
                                appIDCInfo, clusterName, appRegions, congestionManager.getZones()));
                }
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                "no need init ldc location, appIDCInfo=%s, clusterName=%s, congestionManager=%s",
                appIDCInfo, clusterName, congestionManager));
        }
    }

    @Override
    public long getSchemaVersion() {
        // Tenant locations carry no schema version, so this always reports 0.
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("TenantLocation [serverCount=").append(serverCount).append(", partitions=")
            .append(partitions).append(", ldcLocation=").append(ldcLocation).append("]");
        return buffer.toString();
    }
    
    /**
     * Leaves out the partition list, which keeps the init log in initPriorityLocation short.
     */
    public String toSimpleString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("TenantLocation [serverCount=").append(serverCount).append(", ldcLocation=")
                .append(ldcLocation.toSimpleString()).append("]");
        return buffer.toString();
    }
}

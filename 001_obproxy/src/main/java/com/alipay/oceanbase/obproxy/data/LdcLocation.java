/*
 * Groups replica locations into one PartitionLocation slot per ObIDCType before MAX_TYPE, with the
 * same-IDC, same-region and other-region slots reached by name. Replicas are added per slot, read
 * back per slot or joined in slot order, and moved between instances by address. Leader and tenant
 * modes clear every slot and use only the same-IDC slot. removeReplicaByAddr returns a slot index,
 * with MAX_PARTITION_SIZE meaning not found, which lets moveWeakReadReplicasFromOther put each
 * moved replica into the matching slot here.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.route.ObIDCType;

import java.util.ArrayList;
import java.util.List;

public class LdcLocation {
    private static final Log logger               = LogFactory.getLog("commonLogger");

    /**
     * Array size is the ordinal of MAX_TYPE, so each ObIDCType declared before it owns the slot at
     * its own ordinal.
     */
    public static final int  MAX_PARTITION_SIZE = ObIDCType.MAX_TYPE.ordinal();
    private PartitionLocation[]  partitions = new PartitionLocation[MAX_PARTITION_SIZE];

    /**
     * Fills every slot up front so later methods index partitions without null checks.
     */
    public LdcLocation() {
        for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
            partitions[i] = new PartitionLocation();
        }
    }

    /**
     * Copies slot by slot through setReplicas; a null other leaves this instance as it was and
     * only logs a warning.
     */
    public void setPartitions(LdcLocation other) {
        if (null != other) {
            for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
                partitions[i].setReplicas(other.partitions[i].getReplicas());
            }
        } else {
            logger.warn(String.format("other LdcLocation is null"));
        }
    }

    /**
     * Only the three named slots are checked here and in isEmpty, while reset, shuffle and
     * getAllReplicas walk every slot.
     */
    public boolean isValid() {
        return partitions[ObIDCType.SAME_IDC.ordinal()].isValid()
               || partitions[ObIDCType.SAME_REGION.ordinal()].isValid()
               || partitions[ObIDCType.OTHER_REGION.ordinal()].isValid();
    }

    public boolean isEmpty() {
        return partitions[ObIDCType.SAME_IDC.ordinal()].isEmpty()
               && partitions[ObIDCType.SAME_REGION.ordinal()].isEmpty()
               && partitions[ObIDCType.OTHER_REGION.ordinal()].isEmpty();
    }

    public void reset() {
        for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
            partitions[i].reset();
        }
    }

    public void shuffle() {
        for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
            partitions[i].shuffle();
        }
    }

    public void priorityShuffle(int[] priorities) {
        for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
            partitions[i].priorityShuffle(priorities);
        }
    }

    public List<ReplicaLocation> getSameIdcReplicas() {
        return partitions[ObIDCType.SAME_IDC.ordinal()].getReplicas();
    }

    public List<ReplicaLocation> getSameRegionReplicas() {
        return partitions[ObIDCType.SAME_REGION.ordinal()].getReplicas();
    }

    public List<ReplicaLocation> getOtherRegionReplicas() {
        return partitions[ObIDCType.OTHER_REGION.ordinal()].getReplicas();
    }

    public void addSameIDCReplica(ReplicaLocation replica) {
        if (!partitions[ObIDCType.SAME_IDC.ordinal()].addReplica(replica)) {
            logger.warn(String.format("fail to addSameIDCReplica:%s", replica));
        }
    }

    public void addOnlySameRegionReplica(ReplicaLocation replica) {
        if (!partitions[ObIDCType.SAME_REGION.ordinal()].addReplica(replica)) {
            logger.warn(String.format("fail to addOnlySameRegionReplica:%s", replica));
        }
    }

    public void addOtherRegionReplica(ReplicaLocation replica) {
        if (!partitions[ObIDCType.OTHER_REGION.ordinal()].addReplica(replica)) {
            logger.warn(String.format("fail to addOtherRegionReplica:%s", replica));
        }
    }

    /**
     * Clears every slot first, so the leader is the only replica held, in the same-IDC slot that
     * getTenantReplicas also reads.
     */
    public void setLeaderReplica(ReplicaLocation replica) {
        reset();
        if (!partitions[ObIDCType.SAME_IDC.ordinal()].addReplica(replica)) {
            logger.warn(String.format("fail to setLeaderReplica:%s", replica));
        }
    }

    /**
     * After reset all tenant replicas sit in the same-IDC slot, the one getTenantReplicas and
     * getSameIdcReplicas return.
     */
    public void setTenantReplicas(List<ReplicaLocation> replicas) {
        reset();
        partitions[ObIDCType.SAME_IDC.ordinal()].setReplicas(replicas);
    }

    public List<ReplicaLocation> getTenantReplicas() {
        return partitions[ObIDCType.SAME_IDC.ordinal()].getReplicas();
    }

    /*
     * include invalid replica
     */
    public List<ReplicaLocation> getAllReplicas() {
        // Builds a new list in slot ordinal order.
        List<ReplicaLocation> allReplica = new ArrayList<ReplicaLocation>();
        for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
            allReplica.addAll(partitions[i].getReplicas());
        }
        return allReplica;
    }

    /**
     * Returns the index of the first slot that removed a replica with this address, or
     * MAX_PARTITION_SIZE when none did or the replica is null or invalid; the loop stops at the
     * first match, so the same address in a later slot is kept.
     */
    public int removeReplicaByAddr(ReplicaLocation replica) {
        int partitionIndex = MAX_PARTITION_SIZE;
        if (null != replica && replica.isValid()) {
            for (int i = 0; i < MAX_PARTITION_SIZE; ++i) {
                if (partitions[i].removeReplicaByAddr(replica)) {
                    partitionIndex = i;
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("succ to remove replica %s", replica));
                    }
                    break;
                }
            }
            if (MAX_PARTITION_SIZE == partitionIndex) {
                logger.warn(String.format("fail to remove replica %s", replica));
            }
        } else {
            logger.warn(String.format("invalid replica[%s]", replica));
        }
        return partitionIndex;
    }

    public boolean removeReplicaByAddrSucc(ReplicaLocation replica) {
        return MAX_PARTITION_SIZE != removeReplicaByAddr(replica);
    }

    /**
     * True only when no weak-read replica was missing from other; null arguments also give true
     * since nothing is counted.
     */
    public boolean moveWeakReadReplicasFromOtherSucc(List<ReplicaLocation> replicas, LdcLocation other) {
        return 0 == moveWeakReadReplicasFromOther(replicas, other);
    }

    public int moveWeakReadReplicasFromOther(List<ReplicaLocation> replicas, LdcLocation other) {
        // Empties this instance first, so afterwards it holds only the moved replicas.
        reset();
        int unkownCount = 0;
        int partitionIndex = MAX_PARTITION_SIZE;
        if (null != replicas && null != other) {
            for (ReplicaLocation replica : replicas) {
                // Replicas without weak-read availability are skipped and not counted; each found
                // one leaves other and enters the same slot index here, e.g. other's same-region
                // slot to this same-region slot, while one not found raises the count.
                if (replica.isWeakReadAvail()) {
                    partitionIndex = other.removeReplicaByAddr(replica);
                    if (MAX_PARTITION_SIZE != partitionIndex) {
                        partitions[partitionIndex].addReplica(replica);
                    } else {
                        ++unkownCount;
                    }
                }
            }
        }
        return unkownCount;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[partitions[SAME_IDC]=").append(partitions[ObIDCType.SAME_IDC.ordinal()])
            .append(", partitions[SAME_REGION]=").append(partitions[ObIDCType.SAME_REGION.ordinal()])
            .append(", partitions[OTHER_REGION]=").append(partitions[ObIDCType.OTHER_REGION.ordinal()]).append("]");
        return buffer.toString();
    }

    public String toSimpleString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[partitions[SAME_IDC]=").append(partitions[ObIDCType.SAME_IDC.ordinal()].toSimpleString())
            .append(", partitions[SAME_REGION]=").append(partitions[ObIDCType.SAME_REGION.ordinal()].toSimpleString())
            .append(", partitions[OTHER_REGION]=").append(partitions[ObIDCType.OTHER_REGION.ordinal()].toSimpleString())
            .append("]");
        return buffer.toString();
    }

    /**
     * Returns the array field itself, so changes callers make to its slots show in this instance.
     */
    public PartitionLocation[] getPartitions() {
        return partitions;
    }

}

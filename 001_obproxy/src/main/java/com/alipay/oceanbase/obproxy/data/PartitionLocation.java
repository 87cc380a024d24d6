/*
 * Holds the replica list of one partition and answers the TableLocation queries (validity, leader,
 * count) from it. Replicas enter through addReplica, setReplicas, toFollower or
 * buildPartitionLocation, which turns a feedback location into replicas, and each of these paths
 * drops replicas whose isValid is false. isValid only checks that the list is non-empty, so it
 * relies on that filtering. removeLeader, removeReplicaByAddr, shuffle and priorityShuffle shrink
 * or reorder the list. getReplicas hands out the live list rather than a copy, and nothing here
 * synchronizes access to it.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBReplica;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PartitionLocation implements TableLocation {

    /**
     * Only the initial capacity of the list; the list grows past it when more replicas are added.
     */
    private static final int     DEFAULT_REPLICA_COUNT = 3;

    private List<ReplicaLocation> replicas             = new ArrayList<ReplicaLocation>(
                                                           DEFAULT_REPLICA_COUNT);

    /**
     * Starts at 0 in the constructor and is copied from the feedback location by
     * buildPartitionLocation; TableEntry compares it with its own schema version to notice schema
     * changes.
     */
    private long                schemaVersion;

    private Long                partId;

    /**
     * Constructor.
     */
    public PartitionLocation() {
        schemaVersion = 0;
    }

    /**
     * @see com.alipay.oceanbase.obproxy.data.TableLocation#isValid()
     */
    @Override
    public final boolean isValid() {
        return !replicas.isEmpty();
    }

    /**
     * @see com.alipay.oceanbase.obproxy.data.TableLocation#getLeader()
     */
    @Override
    public final ReplicaLocation getLeader() {
        // Returns the first replica whose isLeader holds, or null if there is none. Because
        // isLeader also requires isValid, a replica whose role is LEADER but whose address or type
        // is missing is skipped.
        for (ReplicaLocation replica : replicas) {
            if (replica.isLeader()) {
                return replica;
            }
        }

        return null;
    }

    public final ReplicaLocation removeLeader() {
        for (ReplicaLocation replica : replicas) {
            // Removing inside the for-each works only because the method returns right away, so
            // the loop never advances over the modified list; only the first leader is removed.
            if (replica.isLeader()) {
                replicas.remove(replica);
                return replica;
            }
        }
        return null;
    }
    
    public int replicaHash(){
        // Sums the replicas' hashCodes onto a start of 1, so the result ignores replica order and
        // is 1 for an empty list; the int sum wraps on overflow. ReplicaLocation.hashCode folds in
        // enum hashCodes, which are identity-based, so the value is only comparable within one JVM
        // run.
        int hash = 1;
        for (ReplicaLocation replica : replicas) {
            hash += replica.hashCode();
        }
        return hash;
    }

    public final boolean existLeader() {
        for (ReplicaLocation replica : replicas) {
            if (replica.isLeader()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @see com.alipay.oceanbase.obproxy.data.TableLocation#validCount()
     */
    @Override
    public final long validCount() {
        return replicas.size();
    }

    public boolean isEmpty() {
        return replicas.isEmpty();
    }

    public void reset() {
        replicas.clear();
    }

    /**
     * Getter method property <tt>replicas</tt>.
     *
     * @return property value of replicas
     */
    @Override
    public List<ReplicaLocation> getReplicas() {
        return replicas;
    }

    /**
     * add replica
     * @param replica
     */
    public boolean addReplica(ReplicaLocation replica) {
        // Null and invalid replicas are refused with false instead of being stored; duplicates are
        // not checked, so adding the same replica twice keeps two entries.
        if (null != replica && replica.isValid()) {
            replicas.add(replica);
            return true;
        }
        return false;
    }

    /**
     * set replica
     * @param newReplicas
     */
    public boolean setReplicas(List<ReplicaLocation> newReplicas) {
        // Appends to the current list rather than replacing it, so call reset first to replace the
        // contents. Returns true only if at least one valid replica was added, and false for null
        // or empty input.
        boolean hasAddMember = false;
        if (null != newReplicas && !newReplicas.isEmpty()) {
            for (ReplicaLocation replica : newReplicas) {
                if (replica.isValid()) {
                    replicas.add(replica);
                    hasAddMember = true;
                }
            }
        }

        return hasAddMember;
    }

    /**
     * 将所有的副本改成follower 角色，生成新的TableLocation 返回，供使用过程重试
     * @return
     */
    public final PartitionLocation toFollower() {
        // Returns null rather than an empty location when there is nothing to copy. The copy keeps
        // each address and replica type but uses the FOLLOWER role and a schema version of 0, and
        // addReplica drops any copy that would be invalid.
        if (replicas.isEmpty()) {
            return null;
        }
        PartitionLocation partition = new PartitionLocation();
        for (ReplicaLocation replica : replicas) {
            partition.addReplica(new ReplicaLocation(ObServerRole.FOLLOWER, replica.getAddr(),
                replica.getReplicaType()));
        }
        return partition;
    }

    /**
     * 删除与指定副本地址相同的第一个元素
     * @param replica
     * @return
     */
    public boolean removeReplicaByAddr(ReplicaLocation replica) {
        if (null != replica) {
            // Matches on address only, ignoring role and type, and removes just the first match
            // through the iterator so the list is not changed behind the loop.
            Iterator<ReplicaLocation> it = replicas.iterator();
            while (it.hasNext()) {
                ReplicaLocation temp = it.next();
                if (replica.getAddr().equals(temp.getAddr())) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shuffle the replicas.
     * 
     * @return
     */
    public boolean shuffle() {
        if (!replicas.isEmpty()) {
            Collections.shuffle(replicas);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reorder the replicas by the given priorities.
     * 
     * @param priorities
     */
    public void priorityShuffle(int[] priorities) {
        final int origCount = replicas.size();
        // With zero or one replica there is nothing to reorder, so the list object is left in
        // place.
        if (origCount > 1) {
            // Sorting by address first makes the result depend only on the set of addresses and
            // the priorities, not on the current order. priorities must be non-empty and
            // non-negative, since the code takes them modulo the remaining count.
            Collections.sort(replicas);
            List<ReplicaLocation> tmpList = new ArrayList<ReplicaLocation>();
            // pick replicas one by one from the remaining list by priority index
            for (int i = 0; i < origCount; i++) {
                int currCount = replicas.size();
                int priIdx = i % priorities.length;
                // Example: addresses sorted as A, B, C with priorities {1}. i=0 picks index 1%3=1
                // (B); i=1 picks 1%2=1 from [A, C] (C); i=2 picks 1%1=0 (A). The result is B, C,
                // A.
                int idx = priorities[priIdx] % currCount;
                ReplicaLocation tmpReplica = replicas.remove(idx);
                tmpList.add(tmpReplica);
            }
            // Swaps in a new list object, so a list obtained earlier from getReplicas is left
            // holding the old contents, which the loop has emptied.
            replicas = tmpList;
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("PartitionLocation [replicas=").append(replicas).append("]");
        return buffer.toString();
    }

    public String toSimpleString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        if (null != replicas) {
            for (ReplicaLocation replica : replicas) {
                if (null != replica && null != replica.getAddr()) {
                    buffer.append("[").append(replica.getAddr().getIp()).append(":")
                        .append(replica.getAddr().getPort()).append("],");
                }
            }
        }
        // Each entry is written as [ip:port] followed by a comma, and the buffer then goes through
        // CommonUtils.trimLastChar with ','. Null replicas and replicas without an address are
        // left out.
        CommonUtils.trimLastChar(',', buffer);
        buffer.append("]");
        return buffer.toString();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public static PartitionLocation buildPartitionLocation(final ObFBLocation fbLocation) {
        PartitionLocation partition = null;
        // Returns null when the feedback location is null or invalid; otherwise returns a new
        // object. That object may still hold no replicas, because setReplicas drops invalid ones,
        // so callers should check isValid.
        if (null != fbLocation && fbLocation.isValid()) {
            partition = new PartitionLocation();
            final List<ObFBReplica> fbReplicas = fbLocation.getReplicas();
            final List<ReplicaLocation> replicas = new ArrayList<ReplicaLocation>();
            if (null != fbReplicas) {
                for (final ObFBReplica fbReplica : fbReplicas) {
                    final ReplicaLocation replica = new ReplicaLocation();
                    // Role and type are mapped through ObServerRole.getRole and
                    // ObReplicaType.getObReplicaType; if either maps to its invalid constant,
                    // setReplicas drops that replica.
                    replica.setAddr(new ObServerAddr(fbReplica.getIp(), fbReplica.getPort()));
                    replica.setReplicaType(ObReplicaType.getObReplicaType(fbReplica
                        .getReplicaType()));
                    replica.setRole(ObServerRole.getRole(fbReplica.getRole()));
                    replicas.add(replica);
                }
            }
            partition.setReplicas(replicas);
            partition.setSchemaVersion((fbLocation.getSchemaVersion()));
        }
        return partition;
    }
}

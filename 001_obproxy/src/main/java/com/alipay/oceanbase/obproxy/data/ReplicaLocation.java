/*
 * Describes one replica as an address, a server role and a replica type, which start unset as a
 * null address, INVALID_ROLE and INVALID. A replica counts as valid only when all three are set,
 * and isLeader and isFollower build on that check, while the weak-read predicates look only at
 * role and type. Equality and hashing use all three fields. compareTo orders by address alone, and
 * PartitionLocation.priorityShuffle sorts on that order.
 */
package com.alipay.oceanbase.obproxy.data;

public class ReplicaLocation implements Comparable<ReplicaLocation> {

    private ObServerAddr      addr        = null;
    private ObServerRole      role        = ObServerRole.INVALID_ROLE;
    private ObReplicaType     replicaType = ObReplicaType.INVALID;

    /**
     * Constructor.
     */
    public ReplicaLocation() {
    }

    /**
     * Constructor.
     * 
     * @param role
     * @param addr
     * @param replicaType
     */
    public ReplicaLocation(ObServerRole role, ObServerAddr addr, ObReplicaType replicaType) {
        this.role = role;
        this.addr = addr;
        this.replicaType = replicaType;
    }

    /**
     * Copies the field references, so the new replica shares the same address object with the
     * source.
     */
    public ReplicaLocation(ReplicaLocation replica) {
        this.role = replica.getRole();
        this.addr = replica.getAddr();
        this.replicaType = replica.getReplicaType();
    }

    /**
     * All three parts must be present, and the address must also pass its own isValid check.
     */
    public boolean isValid() {
        return null != addr && addr.isValid() && ObServerRole.INVALID_ROLE != role
               && ObReplicaType.INVALID != replicaType;
    }

    /**
     * Return true if replica is leader.
     * 
     * @return
     */
    public boolean isLeader() {
        // Requires isValid as well as the role, so an incomplete replica is never reported as
        // leader even when its role is LEADER.
        return isValid() && ObServerRole.LEADER == role;
    }

    /**
     * Return true if replica is follower.
     * 
     * @return
     */
    public boolean isFollower() {
        return isValid() && ObServerRole.FOLLOWER == role;
    }

    public boolean isAddrEqual(ReplicaLocation other) {
        return null != addr && null != other && addr.equals(other.addr);
    }

    /**
     * 是否为弱一致可读的FOLLOWER副本
     * 
     * @return
     */
    public boolean isWeakReadAvailFollower() {
        // Unlike isFollower this does not call isValid, so a FOLLOWER with a null address still
        // qualifies if its type is READONLY or FULL.
        return (ObServerRole.FOLLOWER == role && (ObReplicaType.READONLY == replicaType || ObReplicaType.FULL == replicaType));
    }

    /**
     * replica 是否有资格承接弱一致性读请求(是否为READONLY or FULL replica)
     * @return
     */
    public boolean isWeakReadAvail() {
        return (ObReplicaType.READONLY == replicaType || ObReplicaType.FULL == replicaType);
    }

    public boolean isReadOnly() {
        return (ObReplicaType.READONLY == replicaType);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("ReplicaLocation [").append("role=").append(role).append(", addr=").append(addr)
            .append(", replicaType=").append(replicaType).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal replicas hash alike. Each step multiplies
        // the running value by (31 * value + field hash), and int overflow wraps.
        result *= prime * result + ((addr == null) ? 0 : addr.hashCode());
        result *= prime * result + ((role == null) ? 0 : role.hashCode());
        result *= prime * result + ((replicaType == null) ? 0 : replicaType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReplicaLocation other = (ReplicaLocation) obj;
        if (addr == null) {
            if (other.addr != null)
                return false;
        } else if (!addr.equals(other.addr))
            return false;
        // Role and type are enum constants, so reference comparison is enough.
        if (role != other.role)
            return false;
        if (replicaType != other.replicaType)
            return false;
        return true;
    }

    /**
     * Getter method property <tt>role</tt>.
     * 
     * @return property value of role
     */
    public ObServerRole getRole() {
        return role;
    }

    /**
     * Setter method property <tt>role</tt>.
     * 
     * @param role
     */
    public void setRole(ObServerRole role) {
        this.role = role;
    }

    /**
     * Getter method property <tt>replicaType</tt>.
     * 
     * @return property value of replicaType
     */
    public ObReplicaType getReplicaType() {
        return replicaType;
    }

    /**
     * Setter method property <tt>replicaType</tt>.
     * 
     * @param replicaType
     */
    public void setReplicaType(ObReplicaType replicaType) {
        this.replicaType = replicaType;
    }

    /**
     * Getter method property <tt>addr</tt>.
     * 
     * @return property value of addr
     */
    public ObServerAddr getAddr() {
        return addr;
    }

    /**
     * Setter method property <tt>addr</tt>.
     * 
     * @param addr
     */
    public void setAddr(ObServerAddr addr) {
        this.addr = addr;
    }

    public int compareTo(ReplicaLocation o) {
        // A null argument compares as equal rather than throwing.
        if (null == o) {
            return 0;
        }
        // Ordering looks only at the address, so two replicas on the same address with different
        // roles compare as 0 while equals returns false.
        return addr.compareTo(o.addr);
    }
}

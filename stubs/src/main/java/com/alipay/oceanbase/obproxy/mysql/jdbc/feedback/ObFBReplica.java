package com.alipay.oceanbase.obproxy.mysql.jdbc.feedback;

/**
 * Stand-in for the vendor-modified MySQL driver's replica in a partition-location feedback
 * element: the server's address, its role and its replica type as the server codes them.
 */
public class ObFBReplica {

    private final String ip;
    private final long   port;
    private final int    role;
    private final int    replicaType;

    public ObFBReplica(String ip, long port, int role, int replicaType) {
        this.ip = ip;
        this.port = port;
        this.role = role;
        this.replicaType = replicaType;
    }

    public String getIp() {
        return ip;
    }

    public long getPort() {
        return port;
    }

    public int getRole() {
        return role;
    }

    public int getReplicaType() {
        return replicaType;
    }

    @Override
    public String toString() {
        return String.format("%s:%d(role=%d, type=%d)", ip, port, role, replicaType);
    }
}

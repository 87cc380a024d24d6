package com.alipay.oceanbase.obproxy.mysql.jdbc.feedback;

import java.util.List;

/**
 * Stand-in for the vendor-modified MySQL driver's partition-location feedback element: where a
 * server says a table's partition lives now, which 001 writes into its caches.
 */
public class ObFBLocation extends ObFBElement {

    private final long               tableId;
    private final long               partitionId;
    private final long               schemaVersion;
    private final List<ObFBReplica> replicas;

    public ObFBLocation(long tableId, long partitionId, long schemaVersion, List<ObFBReplica> replicas) {
        this.tableId = tableId;
        this.partitionId = partitionId;
        this.schemaVersion = schemaVersion;
        this.replicas = replicas;
    }

    /** A location names its table and at least one replica. */
    public boolean isValid() {
        return tableId > 0 && null != replicas && !replicas.isEmpty();
    }

    public long getTableId() {
        return tableId;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public List<ObFBReplica> getReplicas() {
        return replicas;
    }

    @Override
    public String toString() {
        return String.format("ObFBLocation{tableId=%d, partitionId=%d, schemaVersion=%d, replicas=%s}",
            tableId, partitionId, schemaVersion, replicas);
    }
}

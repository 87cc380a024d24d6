/*
 * Holder that pairs a table entry with a partition id and, optionally, that partition's replica
 * list; ObLocationCalculator records one per routed table partition.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;

import java.util.List;

public class ObPartitionEntryKey {
    public TableEntry          tableEntry         = null;
    /**
     * -1 is only the field default; both constructors overwrite it, possibly with null.
     */
    public Long                partId             = -1L;
    public List<ReplicaLocation> partitionReplicas = null;

    /**
     * Leaves partitionReplicas null, as used when a single table is pinned at partition 0.
     */
    public ObPartitionEntryKey(TableEntry tableEntry, Long partId) {
        super();
        this.tableEntry = tableEntry;
        this.partId = partId;
        this.partitionReplicas = null;
    }

    public ObPartitionEntryKey(TableEntry tableEntry, Long partId,
                               List<ReplicaLocation> partitionReplicas) {
        super();
        this.tableEntry = tableEntry;
        this.partId = partId;
        this.partitionReplicas = partitionReplicas;
    }
}

package com.alipay.oceanbase.obproxy.data.partition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * How one partition level maps values to partition ids. partExpr is the partitioning expression
 * without backticks, usually a comma-separated column list; partNameIdMap maps lower-case
 * partition names to ids.
 */
public abstract class ObPartDesc {
    /**
     * The key a list partition's DEFAULT entry is stored under. It holds no values, so no key
     * built from values equals it.
     */
    public static final ObPartitionKey DEFAULT_PART_KEY = new ObPartitionKey(new ArrayList<ObObject>());

    private ObPartFuncType             partFuncType     = ObPartFuncType.UNKNOWN;
    private String                     partExpr         = null;
    private Map<String, Long>          partNameIdMap    = null;

    /**
     * Ids of the partitions a range of values covers, or null when not known.
     */
    public ArrayList<Integer> getPartIds(ObRange range) {
        return null;
    }

    /**
     * Any partition id of this level, or null when there is none.
     */
    public abstract Long getRandomPartId();

    /**
     * Partition id of a single value (one partitioning column or an evaluated expression).
     */
    public Long getPartId(Object value) {
        return getPartId(Collections.singletonList(value));
    }

    /**
     * Partition id of the values of the partitioning columns, in the order of partExpr; null when
     * they map to no partition.
     */
    public abstract Long getPartId(List<Object> values);

    public ObPartFuncType getPartFuncType() {
        return partFuncType;
    }

    public void setPartFuncType(ObPartFuncType partFuncType) {
        this.partFuncType = partFuncType;
    }

    public String getPartExpr() {
        return partExpr;
    }

    public void setPartExpr(String partExpr) {
        this.partExpr = partExpr;
    }

    public Map<String, Long> getPartNameIdMap() {
        return partNameIdMap;
    }

    public void setPartNameIdMap(Map<String, Long> partNameIdMap) {
        this.partNameIdMap = partNameIdMap;
    }
}

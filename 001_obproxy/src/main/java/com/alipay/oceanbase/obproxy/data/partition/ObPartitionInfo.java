package com.alipay.oceanbase.obproxy.data.partition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Partitioning of one table: its level, the description of each level, the partitioning columns,
 * the columns generated partitioning columns are computed from, and the name-to-id map of all
 * partitions ("p1" for one level, "p1ssp0" for two).
 */
public class ObPartitionInfo {
    private ObPartitionLevel           level         = ObPartitionLevel.UNKNOWN;
    private ObPartDesc                 firstPartDesc = null;
    private ObPartDesc                 subPartDesc   = null;
    private List<ObPartitionKeyColumn> partColumns   = new ArrayList<ObPartitionKeyColumn>(1);
    private List<String>               refColumns    = new ArrayList<String>();
    private Map<String, Long>          partNameIdMap = null;

    public ObPartitionLevel getLevel() {
        return level;
    }

    public void setLevel(ObPartitionLevel level) {
        this.level = level;
    }

    public ObPartDesc getFirstPartDesc() {
        return firstPartDesc;
    }

    public void setFirstPartDesc(ObPartDesc firstPartDesc) {
        this.firstPartDesc = firstPartDesc;
    }

    public ObPartDesc getSubPartDesc() {
        return subPartDesc;
    }

    public void setSubPartDesc(ObPartDesc subPartDesc) {
        this.subPartDesc = subPartDesc;
    }

    public List<ObPartitionKeyColumn> getPartColumns() {
        return partColumns;
    }

    public void addColumn(ObPartitionKeyColumn column) {
        partColumns.add(column);
    }

    public List<String> getRefColumns() {
        return refColumns;
    }

    /**
     * Each name is kept once.
     */
    public void addRefColumns(List<String> columns) {
        if (null != columns) {
            for (String column : columns) {
                if (!refColumns.contains(column)) {
                    refColumns.add(column);
                }
            }
        }
    }

    public Map<String, Long> getPartNameIdMap() {
        return partNameIdMap;
    }

    public void setPartNameIdMap(Map<String, Long> partNameIdMap) {
        this.partNameIdMap = partNameIdMap;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("level", level)
            .append("firstPartDesc", firstPartDesc).append("subPartDesc", subPartDesc)
            .append("partColumns", partColumns).append("refColumns", refColumns).toString();
    }
}

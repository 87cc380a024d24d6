package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.model.drds.AbstractDrdsPartition;

import java.util.List;

public class YYYYMMPartitionConvertStrategy extends PartitionConvertStrategy {

    private AbstractDrdsPartition.Partition partition;

    public YYYYMMPartitionConvertStrategy(List<String> partitionColumns, AbstractDrdsPartition.Partition partition) {
        super(partitionColumns);
        this.partition = partition;
    }

    /**
     * The partition count is read from the partition on every call, so a merged count from the
     * factory is used. Only the first column is used. For example, March 2024 with a count of 12
     * gives 2024*12+3 = 24291, and MOD 12 gives 3.
     */
    @Override
    public String getConvertPartExpress() {
        StringBuilder sb = new StringBuilder();
        sb.append("MOD(YEAR(").append("`").append(partitionColumns.get(0)).append("`").append(")").append(" * 12")
                .append(" + MONTH(")
                .append("`").append(partitionColumns.get(0)).append("`").append(")")
                .append(",").append(partition.getPartitionNum()).append(")");
        return sb.toString();
    }

    @Override
    public String getConvertPartMethod() {
        return "LIST";
    }

    @Override
    public int[] getListValueRange() {
        return new int[] {0, partition.getPartitionNum() - 1};
    }
}

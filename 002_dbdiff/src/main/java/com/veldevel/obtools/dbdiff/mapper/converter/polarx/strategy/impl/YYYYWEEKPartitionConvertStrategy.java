package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;

import java.util.List;

public class YYYYWEEKPartitionConvertStrategy extends PartitionConvertStrategy {

    /**
     * Fixed at construction, unlike YYYYMM, which reads the count from the partition on each call.
     */
    private int partitionNum;

    public YYYYWEEKPartitionConvertStrategy(List<String> partitionColumns, int partitionNum) {
        super(partitionColumns);
        this.partitionNum = partitionNum;
    }

    /**
     * Only the first column is used. The partition count written into the expression is the one
     * captured when the factory built this strategy; the outer MOD by it gives 0 to count - 1.
     */
    @Override
    public String getConvertPartExpress() {
        StringBuilder sb = new StringBuilder();
        sb.append("MOD(year(").append("`").append(partitionColumns.get(0)).append("`").append(")*52 + ")
                .append("MOD(YEARWEEK(").append("`").append(partitionColumns.get(0)).append("`")
                .append(",year(").append("`").append(partitionColumns.get(0)).append("`").append(")),")
                .append(partitionNum).append("),").append(partitionNum).append(")");
        return sb.toString();
    }

    @Override
    public String getConvertPartMethod() {
        return "LIST";
    }

    @Override
    public int[] getListValueRange() {
        return new int[] {0, partitionNum - 1};
    }
}

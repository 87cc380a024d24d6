/*
 * Maps a week partition to LIST on DAYOFWEEK of the first column, with values from 1 to 7.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;

import java.util.List;

public class WEEKPartitionConvertStrategy extends PartitionConvertStrategy {

    public WEEKPartitionConvertStrategy(List<String> partitionColumns) {
        super(partitionColumns);
    }

    @Override
    public String getConvertPartExpress() {
        StringBuilder sb = new StringBuilder();
        sb.append("DAYOFWEEK(").append("`").append(partitionColumns.get(0)).append("`").append(")");
        return sb.toString();
    }

    @Override
    public String getConvertPartMethod() {
        return "LIST";
    }

    @Override
    public int[] getListValueRange() {
        // DAYOFWEEK returns 1 for Sunday through 7 for Saturday, so these bounds cover every date.
        return new int[] {1, 7};
    }
}

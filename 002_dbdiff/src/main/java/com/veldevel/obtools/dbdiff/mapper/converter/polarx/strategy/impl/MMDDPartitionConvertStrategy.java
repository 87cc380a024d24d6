/*
 * Maps a month-day partition to LIST on DAYOFYEAR of the first column, with values from 1 to 366.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;

import java.util.List;

public class MMDDPartitionConvertStrategy extends PartitionConvertStrategy {

    public MMDDPartitionConvertStrategy(List<String> partitionColumns) {
        super(partitionColumns);
    }

    @Override
    public String getConvertPartExpress() {
        StringBuilder sb = new StringBuilder();
        sb.append("DAYOFYEAR(").append("`").append(partitionColumns.get(0)).append("`").append(")");
        return sb.toString();
    }

    @Override
    public String getConvertPartMethod() {
        return "LIST";
    }

    @Override
    public int[] getListValueRange() {
        // The upper bound 366 covers the extra day of a leap year, whose last day gives 366.
        return new int[] {1, 366};
    }
}

/*
 * Maps a year-day partition to LIST on the year times 366 plus the day of year of the first
 * column. It keeps the base class's null range, so the values have no fixed bound.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;

import java.util.List;

public class YYYYDDPartitionConvertStrategy extends PartitionConvertStrategy {

    private static final int days = 366;

    public YYYYDDPartitionConvertStrategy(List<String> partitionColumns) {
        super(partitionColumns);
    }

    @Override
    public String getConvertPartExpress() {
        StringBuilder sb = new StringBuilder();
        // Year 2024, day 32 gives 2024*366+32 = 740816. Because the multiplier 366 is at least the
        // largest day of year, distinct dates never share a value.
        sb.append("year(").append("`").append(partitionColumns.get(0)).append("`").append(") * ").append(days)
                .append(" + dayofyear(").append("`").append(partitionColumns.get(0)).append("`)");
        return sb.toString();
    }

    @Override
    public String getConvertPartMethod() {
        return "LIST";
    }
}

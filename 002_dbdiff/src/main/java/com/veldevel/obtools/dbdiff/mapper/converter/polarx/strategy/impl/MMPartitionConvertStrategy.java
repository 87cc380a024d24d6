/*
 * Maps a month partition to LIST on MONTH of the partition columns taken mod 12, so the values
 * range from 0 to 11.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;

import java.util.List;
import java.util.stream.Collectors;

public class MMPartitionConvertStrategy extends PartitionConvertStrategy {

    private static final int months = 12;

    public MMPartitionConvertStrategy(List<String> partitionColumns) {
        super(partitionColumns);
    }

    @Override
    public String getConvertPartExpress() {
        StringBuilder sb = new StringBuilder();
        // With one column c this gives MOD(MONTH(`c`),12). December gives 0 and January gives 1,
        // which is why the range runs from 0 to months - 1.
        sb.append("MOD(MONTH(").append(partitionColumns.stream().map(e -> "`" + e + "`")
                .collect(Collectors.joining(","))).append(")")
                .append(",").append(months).append(")");
        return sb.toString();
    }

    @Override
    public String getConvertPartMethod() {
        return "LIST";
    }

    @Override
    public int[] getListValueRange() {
        return new int[] {0, months - 1};
    }
}

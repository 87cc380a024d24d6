/*
 * Passes the source partition's method and expression through unchanged, for any method name the
 * factory does not map. Both are read from the partition at each call, so later changes to it show
 * up.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.model.drds.AbstractDrdsPartition;

import java.util.List;

public class DefaultPartitionConvertStrategy extends PartitionConvertStrategy {

    private AbstractDrdsPartition.Partition partition;

    public DefaultPartitionConvertStrategy(List<String> partitionColumns, AbstractDrdsPartition.Partition partition) {
        super(partitionColumns);
        this.partition = partition;
    }

    @Override
    public String getConvertPartExpress() {
        return partition.getPartitionExpress();
    }

    @Override
    public String getConvertPartMethod() {
        return partition.getPartitionMethod();
    }
}

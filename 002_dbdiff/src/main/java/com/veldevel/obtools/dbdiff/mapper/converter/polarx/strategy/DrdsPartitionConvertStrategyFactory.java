/*
 * Chooses a conversion strategy from a DRDS partition's method name, handing it the partition
 * columns and, where needed, the column mapping, the partition object or its count. For a HASH
 * partition whose sub-partition is also HASH on the same first column, it first multiplies the two
 * partition counts into the partition object, so the two levels act as one hash level. Method
 * names it does not map fall to a strategy that passes the partition's own method and expression
 * through.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.DefaultPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.HASHPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.MMDDPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.MMPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.WEEKPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.YYYYDDPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.YYYYMMPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl.YYYYWEEKPartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.model.drds.AbstractDrdsPartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsColumn;

import java.util.List;
import java.util.Map;

public class DrdsPartitionConvertStrategyFactory {

    public static PartitionConvertStrategy getPartitionStrategy(AbstractDrdsPartition.Partition partition
            , AbstractDrdsPartition.Partition subPartition, Map<String, DrdsColumn> columnMapping) {
        String partitionMethodName = partition.getPartitionMethod();
        List<String> partitionColumns = partition.getPartitionColumns();

        // Matching is exact and case-sensitive, so "hash" goes to the default branch. A null
        // method name makes the switch throw NullPointerException.
        switch (partitionMethodName) {
            case "HASH":
            case "UNI_HASH":
                /**
                 * 识别drds中hashkey都一样的二级分区
                 */
                if (partitionMethodName.equals("HASH")
                        && subPartition != null
                        && subPartition.getPartitionMethod().equals(partitionMethodName)
                        && CollectionUtils.isNotEmpty(partition.getPartitionColumns())
                        && CollectionUtils.isNotEmpty(subPartition.getPartitionColumns())
                        && partition.getPartitionColumns().get(0).equals(subPartition.getPartitionColumns().get(0))) {
                    // For example, 4 partitions with a sub-partition of 8 give 32. The count is
                    // written into the passed partition, so the caller and any later read of it
                    // see the product. UNI_HASH never merges, because the check requires "HASH".
                    partition.setPartitionNum(partition.getPartitionNum() * subPartition.getPartitionNum());
                }
                return new HASHPartitionConvertStrategy(columnMapping, partitionColumns);
            case "MM":
                return new MMPartitionConvertStrategy(partitionColumns);
            case "MMDD":
                return new MMDDPartitionConvertStrategy(partitionColumns);
            case "WEEK":
                return new WEEKPartitionConvertStrategy(partitionColumns);
            case "YYYYDD":
            case "YYYYDD_OPT":
                return new YYYYDDPartitionConvertStrategy(partitionColumns);
            case "YYYYWEEK":
            case "YYYYWEEK_OPT":
                // The count is copied as an int now, so later changes to the partition are not
                // seen. The YYYYMM case passes the partition itself and reads the count on each
                // call.
                return new YYYYWEEKPartitionConvertStrategy(partitionColumns, partition.getPartitionNum());
            case "YYYYMM":
            case "YYYYMM_OPT":
                return new YYYYMMPartitionConvertStrategy(partitionColumns, partition);
            default:
                return new DefaultPartitionConvertStrategy(partitionColumns, partition);
        }
    }

    /**
     * There is no sub-partition here, so the HASH count merge never happens.
     */
    public static PartitionConvertStrategy getPartitionStrategy(AbstractDrdsPartition.Partition partition, Map<String, DrdsColumn> columnMapping) {
        return getPartitionStrategy(partition, null, columnMapping);
    }

}

/*
 * Converts a hash partition to HASH or KEY based on the type of its first column. The backquoted
 * column list is used as the expression.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.impl;

import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.model.drds.DrdsColumn;

import java.util.List;
import java.util.Map;

public class HASHPartitionConvertStrategy extends PartitionConvertStrategy {

    private Map<String, DrdsColumn> columnMapping;

    public HASHPartitionConvertStrategy(Map<String, DrdsColumn> columnMapping, List<String> partitionColumns) {
        super(partitionColumns);
        this.columnMapping = columnMapping;
    }

    @Override
    public String getConvertPartExpress() {
        return super.getPartExpress();
    }

    @Override
    public String getConvertPartMethod() {
        // Only the first column decides. An empty list throws IndexOutOfBoundsException. A name
        // missing from columnMapping leaves column null, so getDataType throws
        // NullPointerException.
        String partColumn = partitionColumns.get(0);
        DrdsColumn column = columnMapping.get(partColumn);
        // A first column that is not numeric, such as a string column, gives KEY.
        if (! JdbcType.isNumericType(column.getDataType())) {
            return "KEY";
        }
        return "HASH";
    }

}

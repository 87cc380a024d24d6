/*
 * Converts a DB2 z/OS table partitioning into an OceanBase Oracle-mode table partition. Growth
 * type "G" becomes SIZE with no columns or bounds. Range type "R" copies each partition key and
 * each partition's high value. Any other type returns a partition with only its schema set. No
 * object name is set on the result here.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.Collection;
import java.util.Set;

@Conversion(
        sourceDbType = DbType.DB2ZOS_1000,
        targetDbType = DbType.OBORACLE_22
)
public class Db2ZosObOracle22xPartitionConverter extends AbstractRuleBasedConverter<Db2ZosTablePartition, ObOracle22xTablePartition> {

    public Db2ZosObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xTablePartition convertByRule(Db2ZosTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xTablePartition partition = new ObOracle22xTablePartition(schema);

        String partitionType = source.getPartitionType();
        // Partition-by-growth carries only the type; the count and key count stay unset.
        if ("G".equals(partitionType)) {
            partition.setPartitioningType("SIZE");
        } else if ("R".equals(partitionType)) {
            Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> partitionColumns = source.getPartitionColumns();

            for (AbstractDb2TablePartition.Db2TablePartitionColumn origin : partitionColumns) {
                AbstractOracleTablePartition.OracleTablePartitionColumn column = new AbstractOracleTablePartition.OracleTablePartitionColumn();
                column.setName(origin.getName());
                // The partition expression is stored as the column name, and the key sequence is
                // stored as its position.
                column.setColumnName(origin.getPartitionExpression());
                column.setColumnPosition(origin.getPartitionKeySeq());
                partition.getTablePartitionColumns().add(column);
            }

            partition.setPartitioningType("RANGE");
            Set<AbstractDb2TablePartition.Db2TablePartitionItem> partitionItems = source.getPartitionItems();
            // The count is the number of partition items and the key count is the number of key
            // columns, e.g. 4 items over 1 key gives 4 and 1.
            partition.setPartitionCount(partitionItems.size());
            partition.setPartitioningKeyCount(partitionColumns.size());

            for (AbstractDb2TablePartition.Db2TablePartitionItem partitionItem : source.getPartitionItems()) {
                AbstractOracleTablePartition.OracleTablePartitionItem item = new AbstractOracleTablePartition.OracleTablePartitionItem();
                // Each item names the table by the source's schema object name; the numeric
                // partition number becomes the partition name.
                item.setTableName(source.getSchemaObjectName());
                item.setPartitionName(String.valueOf(partitionItem.getPartitionNumber()));
                item.setHighValue(partitionItem.getHighValue());
                partition.getTablePartitions().add(item);
            }
        }

        return partition;
    }
}

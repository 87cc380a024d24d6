/*
 * Converts one DB2 z/OS index into an OceanBase Oracle-mode index. It copies names, the comment,
 * uniqueness and the key columns. Then it picks a partition shape from the index type code: "D"
 * gives a local partitioned index, and "P" gives a global range partition whose bounds come from
 * the source index's partition limit keys. Any other type leaves the index unpartitioned.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndex;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndexPartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndex;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndexPartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.Collection;

@Conversion(
        sourceDbType = DbType.DB2ZOS_1000,
        targetDbType = DbType.OBORACLE_22
)
public class Db2ZosObOracle22xIndexConverter extends AbstractRuleBasedConverter<Db2ZosIndex, ObOracle22xIndex> {


    public Db2ZosObOracle22xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xIndex convertByRule(Db2ZosIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xIndex target = new ObOracle22xIndex(schema);
        // The source's KeyColumn objects themselves are added to the target, not copies, and their
        // order is left as it is.
        Collection<KeyColumn> indexColumns = source.getIndexColumns();

        String indexType = source.getIndexType();

        target.setIndexName(source.getIndexName());
        target.setComment(source.getRemarks());
        target.setIndexSchema(source.getIndexSchema());
        target.getIndexColumns().addAll(indexColumns);
        // The raw uniqueness code is passed through unmapped.
        target.setUniqueness(source.getUniqueness());

        // "D" sets only the locality; no columns or bounds are recorded.
        if ("D".equals(indexType)) {
            ObOracle22xIndexPartition partition = new ObOracle22xIndexPartition(schema);
            partition.setLocality("LOCAL");
            target.setIndexPartition(partition);
        } else if ("P".equals(indexType)) {
            ObOracle22xIndexPartition partition = new ObOracle22xIndexPartition(schema);
            partition.setLocality("GLOBAL");
            partition.setPartitioningType("RANGE");
            partition.setPartitionCount(source.getPartitions());
            // The key count equals the number of index columns. For example, a two-column index
            // gives 2, and one partition column is added for each of them below.
            partition.setPartitioningKeyCount(indexColumns.size());

            for (KeyColumn indexColumn : indexColumns) {
                AbstractOracleIndexPartition.OracleIndexPartitionColumn column = new AbstractOracleIndexPartition.OracleIndexPartitionColumn();
                // Each partition column is named after the index's schema object name and takes
                // the key column's ordinal position.
                column.setName(source.getSchemaObjectName());
                column.setObjectType(ObjectType.INDEX.name());
                column.setColumnName(indexColumn.getColumnName());
                column.setColumnPosition(indexColumn.getOrdinalPosition());
                partition.getIndexPartitionColumns().add(column);
            }

            // For type "P" the source index partition must be present, since its items are read
            // without a null check.
            for (Db2ZosIndexPartition.Db2ZosIndexPartitionItem partitionItem : source.getIndexPartition().getPartitionItems()) {
                AbstractOracleIndexPartition.OracleIndexPartitionItem item = new AbstractOracleIndexPartition.OracleIndexPartitionItem();
                // The numeric partition number becomes the name, e.g. partition 3 is named "3",
                // and its limit key becomes the high value.
                item.setPartitionName(String.valueOf(partitionItem.getPartition()));
                item.setHighValue(partitionItem.getLimitKey());
                partition.getIndexPartitions().add(item);
            }

            target.setIndexPartition(partition);
        }
        return target;
    }
}

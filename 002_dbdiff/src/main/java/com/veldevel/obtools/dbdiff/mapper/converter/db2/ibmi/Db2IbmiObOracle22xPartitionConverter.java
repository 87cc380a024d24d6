/*
 * Maps a DB2 for IBM i table partition definition onto an ObOracle22xTablePartition under a newly
 * built schema object. The partitioning key string is split into key columns whose count is
 * recorded, the partitioning type is copied unchanged, and each source partition item becomes a
 * target item with the same name, its number as position and the same high value, in source
 * iteration order.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.ibmi;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Translate DB2 for IBM I - 6.1 table partitions to OceanBase Oracle 2.2.
 */
@Conversion(sourceDbType = DbType.DB2IBMI_61, targetDbType = DbType.OBORACLE_22)
public class Db2IbmiObOracle22xPartitionConverter
        extends AbstractRuleBasedConverter<Db2IbmiTablePartition, ObOracle22xTablePartition> {

    /**
     * Removed verbatim from the key string before splitting; ordering clauses are not kept on the
     * key columns.
     */
    private static final String NULLS_LAST = "NULLS LAST";
    private static final String NULLS_FIRST = "NULLS FIRST";

    public Db2IbmiObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xTablePartition convertByRule(Db2IbmiTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        // keep the origin database type
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xTablePartition partition = new ObOracle22xTablePartition(schema);
        // DB2 for IBM I -> PARTITIONING_KEYS : COLUMN1, COLUMN2 [NULLS LAST]
        Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> columns =
                splitPartitionKeys(source.getPartitioningKeys());
        // The key count is the number of parsed columns, so it matches the columns added next.
        partition.setPartitioningKeyCount(columns.size());
        partition.getTablePartitionColumns().addAll(columns);
        // DB2 for IBM I -> PARTITION_TYPE
        partition.setPartitioningType(source.getPartitionType());
        // Items are appended to getTablePartitions in the order the source returns them, with high
        // values copied without conversion.
        for (AbstractDb2TablePartition.Db2TablePartitionItem origin : source.getPartitionItems()) {
            AbstractOracleTablePartition.OracleTablePartitionItem partitionItem =
                    new AbstractOracleTablePartition.OracleTablePartitionItem();
            partitionItem.setPartitionName(origin.getPartitionName());
            partitionItem.setPartitionPosition(origin.getPartitionNumber());
            partitionItem.setHighValue(origin.getHighValue());
            partition.getTablePartitions().add(partitionItem);
        }
        return partition;
    }

    /**
     * Throws IllegalArgumentException for null input. Because the clauses are removed before
     * splitting, "COL1 NULLS FIRST" gives the single key "COL1", and "C1,C2,C3" gives three keys
     * in that order.
     */
    private Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> splitPartitionKeys(final String partitionKeys) {
        if (partitionKeys == null) {
            throw new IllegalArgumentException("The partitioning keys is null");
        }
        // Replacement is exact and case-sensitive, and each key is trimmed. "A, B NULLS LAST"
        // yields the keys "A" and "B".
        String newKeys = partitionKeys.replace(NULLS_LAST, "");
        newKeys = newKeys.replace(NULLS_FIRST, "");
        // Without a comma the whole trimmed string becomes the single key.
        if (newKeys.contains(",")) {
            return Stream.of(newKeys.split(","))
                    .map(String::trim)
                    .map(AbstractOracleTablePartition.OracleTablePartitionColumn::new)
                    .collect(Collectors.toList());
        } else {
            return Lists.newArrayList(
                    new AbstractOracleTablePartition.OracleTablePartitionColumn(newKeys.trim()));
        }
    }
}

/*
 * Converts a DB2 LUW table partitioning into a one-level RANGE COLUMNS partitioning for
 * ObMySql14x, or returns null when it cannot. Partitioning types other than RANGE are dropped with
 * a warning, and any partition with an inclusive high bound drops the whole partitioning.
 * Otherwise each partition's ENDING value becomes its LESS THAN bound and its STARTING value is
 * lost. ChangeUtils receives a record for each drop or conversion.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

@Conversion(sourceDbType = DbType.DB2LUW_1050, targetDbType = DbType.OBMYSQL_14)
public class Db2LuwObMySql14xPartitionConverter extends AbstractRuleBasedConverter<Db2LuwTablePartition, ObMySql14xTablePartition> {

    public Db2LuwObMySql14xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xTablePartition convertByRule(Db2LuwTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        String partitionType = source.getPartitionType();
        // 转换为MySQL的分区
        ObMySql14xTablePartition partition = new ObMySql14xTablePartition(schema);
        partition.setObjectName(source.getObjectName());
        // 不支持的分区类型全部降级为不支持分区
        String objectName = partition.getSchemaObjectName();
        // Non-RANGE types return null before any partition item is built, rather than a partial
        // object.
        if (!"RANGE".equals(partitionType)) {
            ChangeUtils.warn(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                "PARTITION BY " + partitionType + " (...) -> [NULL]");
            return null;
        }
        // 一级分区
        partition.setPartLevel(1);
        partition.setPartitionMethod("RANGE COLUMNS");
        // Null partition columns are skipped, and the rest are wrapped in backticks and joined:
        // columns A and B give `A`,`B`.
        partition.setPartitionExpression(source.getPartitionColumns().stream().filter(Objects::nonNull)
            .map(c -> "`" + c.getPartitionExpression() + "`").collect(Collectors.joining(",")));
        // Holds the high values already emitted, after MAXVALUE substitution, so a repeat is
        // detected on its second appearance.
        Set<String> duplicateHighValues = new HashSet<>();
        // This check runs as a separate first pass, so one inclusive bound anywhere discards the
        // entire partitioning before any CONVERT record is written; LESS THAN bounds are exclusive
        // and cannot express it.
        for (AbstractDb2TablePartition.Db2TablePartitionItem origin : source.getPartitionItems()) {
            if ("Y".equals(origin.getHighInclusive())) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                    source.getPartitionType() + " partition of \"" + source.getObjectName() + "\" -> [NULL]");
                return null;
            }
        }
        // Each ENDING becomes LESS THAN, and the STARTING value is dropped. A repeated high value
        // becomes PARTMAX with MAXVALUE: highs 10, 20, 20 give P1 10, P2 20, PARTMAX MAXVALUE.
        // Items after a MAXVALUE partition are not converted, since MAXVALUE already covers them.
        for (AbstractDb2TablePartition.Db2TablePartitionItem origin : source.getPartitionItems()) {
            // 对于重复high value做处理
            String highValue = origin.getHighValue();
            String partitionName = origin.getPartitionName();
            if (duplicateHighValues.contains(highValue)) {
                highValue = "MAXVALUE";
                partitionName = "PARTMAX";
            }
            // RANGE的分区都转换为lessThan
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                "PARTITION \"" + origin.getPartitionName() + "\" STARTING (" + origin.getLowValue() + ") ENDING (" + origin.getHighValue() + ")" +
                    " -> PARTITION \"" + partitionName + "\" LESS THAN (" + highValue + ")");
            // The log above quotes the original name and ENDING value beside the emitted name and
            // bound.
            AbstractMySqlTablePartition.MySqlPartitionItem partitionItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
            partitionItem.setPartitionName(partitionName);
            partitionItem.setPartitionDescription(highValue);
            // The ordinal position comes from the DB2 partition number, not from the item's place
            // in this list.
            partitionItem.setPartitionOrdinalPosition(origin.getPartitionNumber());
            partition.getTablePartitions().add(partitionItem);
            // The substituted value is stored, so a PARTMAX item records MAXVALUE.
            duplicateHighValues.add(highValue);
            // The check uses the value after substitution, so a source high value that is already
            // MAXVALUE also ends the loop.
            if ("MAXVALUE".equals(highValue)) {
                break;
            }
        }
        return partition;
    }
}

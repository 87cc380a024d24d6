/*
 * Builds an OB Oracle 2.2x partition description from a PostgreSQL one in one pass: a target
 * schema and table carrying the source's global settings, database type, schema name and origin
 * type, then the key columns, then one item per first-level partition. Key columns and partition
 * items both take 1-based positions in source order.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.pgsql;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionItem;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresTablePartition;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresTablePartition.PostgresPartitionItem;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PostgreSQL partitions to OB Oracle: the key of "RANGE (a, b)" becomes the key columns, and each
 * first-level partition keeps its name, with the upper bound of its FOR VALUES clause as the high
 * value. Sub-partitions have no per-partition form in Oracle and are dropped with a warning.
 */
@Conversion(sourceDbType = DbType.PGSQL_10, targetDbType = DbType.OBORACLE_22)
public class PostgresObOracle22xPartitionConverter
        extends AbstractPostgresPartitionConverter<PostgresTablePartition, ObOracle22xTablePartition> {

    /**
     * Identity map over the three PostgreSQL methods. Any other method name gives a null
     * partitioning type, and the map is also passed to the key parser.
     */
    private static final Map<String, String> PARTITION_TYPE_MAP = new LinkedHashMap<>();

    static {
        PARTITION_TYPE_MAP.put("RANGE", "RANGE");
        PARTITION_TYPE_MAP.put("LIST", "LIST");
        PARTITION_TYPE_MAP.put("HASH", "HASH");
    }

    public PostgresObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xTablePartition convertByRule(PostgresTablePartition source) {
        // The target reuses the source's global settings, so quoting and schema rules stay the
        // same after conversion.
        ObOracle22xSchema schema = new ObOracle22xSchema(source.getGlobal(), source.getDbType(), source.getSchemaName());
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xTablePartition target = new ObOracle22xTablePartition(schema);
        target.setObjectName(source.getObjectName());
        String method = source.getPartitionMethod();
        target.setPartitioningType(PARTITION_TYPE_MAP.get(method));

        // A key such as "a, b" splits into two columns, "a" and "b", after trimming.
        String[] keys = doSimpleParseKey(PARTITION_TYPE_MAP, source.getPartitionKey()).split(",");
        for (int i = 0; i < keys.length; i++) {
            OracleTablePartitionColumn column = new OracleTablePartitionColumn(keys[i].trim());
            column.setName(source.getObjectName());
            column.setColumnPosition(i + 1);
            // A key made only of word characters, such as "id", is a plain column. One like
            // "lower(name)" is flagged as an expression.
            column.setExpression(!column.getColumnName().matches("\\w+"));
            target.getTablePartitionColumns().add(column);
        }
        // The count equals the number of comma-separated pieces, including expression keys.
        target.setPartitioningKeyCount(keys.length);

        List<PostgresPartitionItem> items = source.getTablePartitions();
        // The count includes partitions whose sub-partitions get dropped, because each first-level
        // item is still added below.
        target.setPartitionCount(items.size());
        for (int i = 0; i < items.size(); i++) {
            PostgresPartitionItem item = items.get(i);
            OracleTablePartitionItem partition = new OracleTablePartitionItem();
            partition.setPartitionName(item.getPartitionName());
            partition.setPartitionPosition(i + 1);
            // The bound text is parsed according to the partitioning method taken from the source.
            partition.setHighValue(doSimpleParseDesc(item.getPartitionBound(), method));
            target.getTablePartitions().add(partition);
            // The partition itself stays in the target. Only its sub-partition clause is reported
            // as discarded.
            if (CollectionUtils.isNotEmpty(item.getSubPartitions())) {
                ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        item.getPartitionName() + " PARTITION BY " + item.getPartitionKey() + " -> [NULL]");
            }
        }
        return target;
    }
}

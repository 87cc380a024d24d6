/*
 * Converts a source table partition definition into a Db2 LUW range partition, or discards it and
 * returns null. Only RANGE and RANGE COLUMNS definitions whose expression is a plain column or a
 * comma list of plain table columns are converted. The expression is split into key columns, and
 * each source partition becomes a range item whose low bound is the previous partition's high
 * value, starting from one MINVALUE per key. Subpartitions are never carried over, only reported
 * as discarded. Rejected definitions are reported using the source's own grammar, built while the
 * schema's db type is temporarily switched to the origin db type.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSchema;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Conversion(sourceDbType = DbType.OBMYSQL_3X, targetDbType = DbType.DB2LUW_1050)
public class ObMySql14xDb2LuwPartitionConverter extends AbstractRuleBasedConverter<ObMySql14xTablePartition, Db2LuwTablePartition> {

    /**
     * Lookups are exact and case-sensitive, so a method of "range" in lower case is treated as
     * unsupported and discarded.
     */
    protected static final Set<String> SUPPORTED_PART_TYPES = new HashSet<>();

    static {
        SUPPORTED_PART_TYPES.add("RANGE");
        SUPPORTED_PART_TYPES.add("RANGE COLUMNS");
    }

    public ObMySql14xDb2LuwPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    @SuppressWarnings("magicnumber")
    public Db2LuwTablePartition convertByRule(ObMySql14xTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        String partitionType = source.getPartitionMethod();
        Db2LuwSchema schema = new Db2LuwSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        Db2LuwTablePartition target = new Db2LuwTablePartition(schema);
        target.setObjectName(source.getObjectName());
        target.setPartitionType(partitionType);
        // The type test runs first, so the expression is only parsed for supported types.
        if (SUPPORTED_PART_TYPES.contains(partitionType) && isPartitionExprValid(source)) {
            Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> partitionColumns = translatePartitionColumns(source);
            target.getPartitionColumns().addAll(partitionColumns);
            // The key count sets how many MINVALUE entries form the first low bound, for example
            // two columns give "MINVALUE,MINVALUE".
            target.getPartitionItems().addAll(translatePartitionItems(source, partitionColumns.size()));
            int subPartitionKeyCount = source.getSubPartNum();
            String subPartitionType = source.getSubPartitionMethod();
            int partLevel = source.getPartLevel();
            // subpartitions are not converted, only reported
            if (null != subPartitionType && subPartitionKeyCount > 0 && partLevel > 1) {
                ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        partitionType + " subpartition of \"" + source.getObjectName() + "\" -> [NULL]");
            }
        } else {
            try {
                // Switching the schema to the origin db type makes buildGrammar render the
                // discarded definition for that type; the finally block puts back the saved dbType
                // on every path, including when buildGrammar throws.
                source.getSchema().setDbType(source.getOriginDbType());
                ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        source.buildGrammar().toString().trim() + " -> [NULL]");
            } catch (UnsupportedGrammarException e) {
                // Fallback message when the source grammar cannot be built.
                ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        partitionType + " partition of \"" + source.getObjectName() + "\" -> [NULL]");
            } finally {
                source.getSchema().setDbType(dbType);
            }
            // A discarded definition yields null rather than an empty partition object.
            return null;
        }
        return target;
    }

    private Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> translatePartitionColumns(ObMySql14xTablePartition source) {
        Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> result = new ArrayList<>();
        String expr = source.getPartitionExpression();
        // A null, empty or whitespace-only expression produces no key columns.
        if (StringUtils.isBlank(expr)) {
            return result;
        }
        // Backticks and double quotes are removed anywhere in the expression, so "`a` , `b`"
        // becomes "a , b" and the split below gives [a, b].
        expr = expr.trim().replaceAll("[`\"]", "");
        List<String> exprs = Lists.newArrayList(expr);
        if (expr.contains(",")) {
            // COLUMN LIST
            exprs = Lists.newArrayList(expr.split("\\s*,\\s*"));
        }
        for (int i = 0; i < exprs.size(); i++) {
            AbstractDb2TablePartition.Db2TablePartitionColumn column = new AbstractDb2TablePartition.Db2TablePartitionColumn();
            column.setName(source.getObjectName());
            expr = exprs.get(i);
            column.setName(expr);
            // Data type, null ordering and key ordering are left unset; only name, sequence and
            // expression come from the source.
            column.setDataType(null);
            column.setNullsFirst(null);
            // Sequence numbers are 1-based and follow the order of columns in the expression.
            column.setPartitionKeySeq(i + 1);
            column.setPartitionExpression(expr);
            column.setPartitionKeyOrdering(null);
            result.add(column);
        }
        return result;
    }

    private Collection<AbstractDb2TablePartition.Db2TablePartitionItem> translatePartitionItems(ObMySql14xTablePartition source, int partKeyCount) {
        Collection<AbstractDb2TablePartition.Db2TablePartitionItem> targetPartitionItems = new ArrayList<>();
        Collection<AbstractMySqlTablePartition.MySqlPartitionItem> srcPartitionItems = source.getTablePartitions();
        if (CollectionUtils.isNotEmpty(srcPartitionItems)) {
            // MINVALUE
            String prevHighValue = String.join(",", Collections.nCopies(partKeyCount, "MINVALUE"));
            for (AbstractMySqlTablePartition.MySqlPartitionItem tablePartition : srcPartitionItems) {
                AbstractDb2TablePartition.Db2TablePartitionItem item = new AbstractDb2TablePartition.Db2TablePartitionItem();
                item.setPartitionName(tablePartition.getPartitionName());
                item.setPartitionNumber(tablePartition.getPartitionOrdinalPosition());
                // The low bound is the previous item's high value and is inclusive while the high
                // bound is exclusive, matching MySQL VALUES LESS THAN; descriptions "(10)" then
                // "(20)" give [MINVALUE, (10)) and [(10), (20)), so items must arrive in partition
                // order.
                item.setLowValue(prevHighValue);
                item.setLowInclusive("Y");
                // (30, 0), (105)
                prevHighValue = tablePartition.getPartitionDescription();
                item.setHighInclusive("N");
                item.setHighValue(prevHighValue);
                targetPartitionItems.add(item);
            }
        }
        return targetPartitionItems;
    }

    private boolean isPartitionExprValid(ObMySql14xTablePartition partition) {
        // valid only if every partition key is a plain column of the table
        String expr = partition.getPartitionExpression();
        Set<String> columnSet = partition.getColumnSet();
        // Uses the same normalization and split as translatePartitionColumns, so the names checked
        // here are exactly the names later emitted as key columns.
        expr = expr.trim().replaceAll("[`\"]", "");
        List<String> exprs = Lists.newArrayList(expr);
        if (expr.contains(",")) {// COLUMN LIST
            exprs = Lists.newArrayList(expr.split("\\s*,\\s*"));
        }
        // An expression such as "YEAR(d)" is not a column name, fails this test and sends the
        // definition to the discard branch.
        return columnSet.containsAll(exprs);
    }
}

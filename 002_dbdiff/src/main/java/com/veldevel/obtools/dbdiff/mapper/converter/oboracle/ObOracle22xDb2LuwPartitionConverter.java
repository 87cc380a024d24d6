/*
 * Converts an OceanBase Oracle-mode table partition into a DB2 LUW partition. Only RANGE
 * partitioning is carried over: partition columns are copied by position, and each partition's
 * high-value text is parsed with Druid into a comma-joined list of literals. Each item's low bound
 * is taken from the previous item's high bound. Any other partitioning type yields null after a
 * DISCARD warning. A RANGE table with subpartitions still converts, but the subpartitions are
 * dropped with a warning.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oboracle;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.expr.SQLListExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLNumberExpr;
import com.alibaba.druid.sql.ast.expr.SQLTimestampExpr;
import com.veldevel.obtools.common.utils.CollectionUtils;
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
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Declared through the annotation as the converter from OBORACLE_22 partitions to DB2LUW_1050
 * partitions.
 */
@Conversion(sourceDbType = DbType.OBORACLE_22, targetDbType = DbType.DB2LUW_1050)
public class ObOracle22xDb2LuwPartitionConverter
        extends AbstractRuleBasedConverter<ObOracle22xTablePartition, Db2LuwTablePartition> {

    public ObOracle22xDb2LuwPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Function names, matched in lower case, whose first argument alone is kept by extract0; for
     * example to_date('2020-01-01', 'YYYY-MM-DD') contributes just '2020-01-01'.
     */
    private static final Set<String> METHODS = new HashSet<>();

    static {
        METHODS.add("to_date");
        METHODS.add("to_char");
    }

    /**
     * Recursively appends the printable literals found in expr to values, in order. List items are
     * visited one by one. Character literals are trimmed and re-quoted, numbers are printed bare,
     * timestamps are quoted, and identifiers such as MAXVALUE keep their name. Any other
     * expression type adds nothing.
     */
    private static void extract0(List<String> values, SQLExpr expr) {
        if (expr instanceof SQLListExpr) {
            List<SQLExpr> items = ((SQLListExpr) expr).getItems();
            for (SQLExpr item : items) {
                extract0(values, item);
            }
        }
        if (expr instanceof SQLCharExpr) {
            values.add("'" + ((SQLCharExpr) expr).getValue().toString().trim() + "'");
        } else if (expr instanceof SQLIntegerExpr) {
            values.add(String.valueOf(((SQLIntegerExpr) expr).getValue()));
        } else if (expr instanceof SQLNumberExpr) {
            values.add(String.valueOf(((SQLNumberExpr) expr).getValue()));
        } else if (expr instanceof SQLTimestampExpr) {
            values.add("'" + ((SQLTimestampExpr) expr).getValue() + "'");
        } else if (expr instanceof SQLIdentifierExpr) {
            values.add(String.valueOf(((SQLIdentifierExpr) expr).getName()));
        } else if (expr instanceof SQLMethodInvokeExpr) {
            SQLMethodInvokeExpr invoker = (SQLMethodInvokeExpr) expr;
            String method = invoker.getMethodName();
            List<SQLExpr> args = invoker.getArguments();

            // A call with no argument list contributes nothing.
            if (args != null) {
                // The name is lower-cased with the default locale before the lookup, so TO_DATE
                // and to_date both keep only their first argument; other calls have every argument
                // flattened.
                if (METHODS.contains(method.toLowerCase(Locale.getDefault()))) {
                    extract0(values, args.get(0));
                } else {
                    for (SQLExpr arg : args) {
                        extract0(values, arg);
                    }
                }
            }
        }
    }

    @Override
    public Db2LuwTablePartition convertByRule(ObOracle22xTablePartition source) {
        String partitionType = source.getPartitioningType();
        // The match is exact and case-sensitive; any other value, including null, goes to the
        // discard branch.
        if ("RANGE".equals(partitionType)) {
            Global global = source.getGlobal();
            DbType dbType = source.getDbType();
            String schemaName = source.getSchemaName();

            // The target gets a fresh DB2 schema built from the source's global settings, db type
            // and schema name, with the origin db type copied across.
            Db2LuwSchema schema = new Db2LuwSchema(global, dbType, schemaName);
            schema.setOriginDbType(source.getOriginDbType());
            Db2LuwTablePartition target = new Db2LuwTablePartition(schema);

            target.setObjectName(source.getObjectName());
            target.setPartitionType(partitionType);

            // partition columns
            target.getPartitionColumns().addAll(translatePartitionColumns(source));

            // partition items with low and high values
            target.getPartitionItems().addAll(translatePartitionItems(source));

            Integer subPartitionKeyCount = source.getSubPartitioningKeyCount();
            Integer defSubPartitionCount = source.getDefSubPartitionCount();
            String subPartitionType = source.getSubPartitioningType();

            // Subpartitions are not converted. The warning is raised only when a subpartition type
            // is set and both counts are positive, and the top-level range partition is still
            // returned.
            if (subPartitionType != null && subPartitionKeyCount > 0 && defSubPartitionCount > 0) {
                ChangeUtils.warn(ObjectType.TABLE, source.getSchemaObjectName(),
                        ChangeInfo.ChangeType.DISCARD, partitionType + " subpartition of \"" + source.getObjectName() + "\" -> [NULL]");
            }
            return target;
        } else {
            // Saved so the finally block can put the schema's db type back after it is switched
            // for rendering.
            DbType dbType = source.getDbType();
            try {
                // The schema is switched to the origin db type so buildGrammar renders the source
                // dialect's DDL for the warning text. If that grammar is unsupported, the catch
                // block logs a generic message instead.
                source.getSchema().setDbType(source.getOriginDbType());
                ChangeUtils.warn(ObjectType.TABLE, source.getSchemaObjectName(),
                        ChangeInfo.ChangeType.DISCARD, source.buildGrammar().toString().trim() + " -> [NULL]");
            } catch (UnsupportedGrammarException e) {
                ChangeUtils.warn(ObjectType.TABLE, source.getSchemaObjectName(),
                        ChangeInfo.ChangeType.DISCARD, partitionType + " partition of \"" + source.getObjectName() + "\" -> [NULL]");
            } finally {
                // Restores the db type on every path, so the schema is not left in the origin
                // dialect for later use.
                source.getSchema().setDbType(dbType);
            }
            // Null signals that no DB2 partition is produced for non-RANGE types.
            return null;
        }

    }

    private Collection<AbstractDb2TablePartition.Db2TablePartitionItem> translatePartitionItems(ObOracle22xTablePartition source) {

        Collection<AbstractDb2TablePartition.Db2TablePartitionItem> targetTablePartitions = new ArrayList<>();
        Collection<AbstractOracleTablePartition.OracleTablePartitionItem> tablePartitions = source.getTablePartitions();

        if (CollectionUtils.isNotEmpty(tablePartitions)) {
            int keys = source.getPartitioningKeyCount();
            // The first low bound repeats MINVALUE once per partitioning key; for example, 2 keys
            // give "MINVALUE,MINVALUE".
            String prevHighValue = String.join(",", Collections.nCopies(keys, "MINVALUE"));
            // prevExpr keeps the raw source text of the previous bound, which the inclusivity
            // checks use; prevHighValue holds the parsed form that becomes the DB2 value.
            String prevExpr = prevHighValue;
            for (AbstractOracleTablePartition.OracleTablePartitionItem tablePartition : tablePartitions) {
                AbstractDb2TablePartition.Db2TablePartitionItem item = new AbstractDb2TablePartition.Db2TablePartitionItem();
                item.setPartitionName(tablePartition.getPartitionName());
                item.setPartitionNumber(tablePartition.getPartitionPosition());

                item.setLowValue(prevHighValue);
                // With high values 100 and 200, item 1 gets low MINVALUE (inclusive Y) and high
                // 100 (Y), and item 2 gets low 100 (N) and high 200 (Y). When the previous high
                // was a to_date call, the next low is inclusive instead.
                if (prevExpr.contains("MINVALUE") || isHighValueDateExpr(prevExpr)) {
                    item.setLowInclusive("Y");
                } else {
                    item.setLowInclusive("N");
                }

                // This must run after the low bound is set, because it overwrites the previous
                // bound with this item's bound.
                prevHighValue = doSimpleParse(tablePartition.getHighValue()).trim();
                prevExpr = tablePartition.getHighValue();
                // A to_date high bound is marked exclusive, and other high bounds are marked
                // inclusive.
                if (isHighValueDateExpr(prevExpr)) {
                    item.setHighInclusive("N");
                } else {
                    item.setHighInclusive("Y");
                }

                item.setHighValue(prevHighValue);
                targetTablePartitions.add(item);
            }
        }

        return targetTablePartitions;
    }


    /**
     * Wrapping the text in parentheses lets a comma list parse as one list expression; for
     * example, "10, 'A '" becomes "10,'A'".
     */
    private String doSimpleParse(String highValue) {
        List<String> values = new ArrayList<>();
        SQLExpr expr = SQLUtils.toSQLExpr("(" + highValue + ")");

        extract0(values, expr);
        return String.join(",", values);
    }

    /**
     * True only when the parsed expression itself is a method call named to_date, compared
     * case-insensitively.
     */
    private boolean isHighValueDateExpr(String highValue) {
        SQLExpr expr = SQLUtils.toSQLExpr("(" + highValue + ")");
        if (expr instanceof SQLMethodInvokeExpr) {
            SQLMethodInvokeExpr invoker = (SQLMethodInvokeExpr) expr;
            String method = invoker.getMethodName();
            return "to_date".equalsIgnoreCase(method);
        }
        return false;
    }

    /**
     * Columns are copied in source order, with the key sequence taken from the column position.
     * Data type, null ordering and key ordering are left null.
     */
    private Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> translatePartitionColumns(ObOracle22xTablePartition source) {
        Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> result = new ArrayList<>();
        Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> partitionColumns = source.getTablePartitionColumns();
        if (CollectionUtils.isNotEmpty(partitionColumns)) {
            for (AbstractOracleTablePartition.OracleTablePartitionColumn partitionColumn : partitionColumns) {
                AbstractDb2TablePartition.Db2TablePartitionColumn column = new AbstractDb2TablePartition.Db2TablePartitionColumn();
                column.setName(partitionColumn.getName());
                column.setDataType(null);
                column.setNullsFirst(null);
                column.setPartitionKeySeq(partitionColumn.getColumnPosition());
                // The partition expression is taken from getColumnName, while the name above comes
                // from getName.
                column.setPartitionExpression(partitionColumn.getColumnName());
                column.setPartitionKeyOrdering(null);

                result.add(column);
            }
        }
        return result;
    }

}

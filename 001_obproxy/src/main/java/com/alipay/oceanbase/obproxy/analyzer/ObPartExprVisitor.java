/*
 * Collects, while a parsed MySQL statement is walked, the conditions that tie partition key
 * columns of known partitioned tables to values. Callers register table entries with addTableEntry
 * before the statement accepts the visitor, because every column lookup searches those entries.
 * SELECT and UPDATE visits walk the table source before the WHERE clause, so aliases are in
 * aliasMap before qualified columns such as t.id are resolved through it. WHERE comparisons and IN
 * lists become ObPartColumnExpr items in columnExprs, as does the first VALUES row of INSERT or
 * REPLACE. Explicit PARTITION (...) names go into partMap, keyed by table.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.data.expr.ObPartColumnExpr;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionKeyColumn;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLName;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLBinaryOperator;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLInListExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLListExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLPropertyExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLExprTableSource;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlInsertStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlReplaceStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlSelectQueryBlock;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlUpdateStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.ObPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ObPartExprVisitor extends MySqlASTVisitorAdapter {

    private static final Log          logger     = LogFactory.getLog("commonLogger");

    /**
     * Partitioned tables known to this visitor, in registration order. That order decides which
     * table claims an unqualified column name shared by several tables, and INSERT and REPLACE use
     * only the first entry.
     */
    private ArrayList<TableEntry>     entries    = new ArrayList<TableEntry>(2);
    /**
     * Maps an alias to its table entry and is filled as table sources are visited. A table without
     * an alias is stored under a null key, which HashMap allows.
     */
    private HashMap<String, TableEntry> aliasMap = new HashMap<String, TableEntry>(4);
    /**
     * Conditions gathered so far. getColumnExprs hands out this same list, not a copy.
     */
    private ArrayList<ObPartColumnExpr> columnExprs;
    /**
     * Per-table partition names from PARTITION clauses. A table seen twice appends its names
     * again, so duplicates are possible.
     */
    private HashMap<TableEntryKey, List<String>> partMap = new HashMap<TableEntryKey, List<String>>(2);

    public ObPartExprVisitor() {
        this.columnExprs = new ArrayList<ObPartColumnExpr>(2);
    }

    public void addTableEntry(TableEntry te) {
        // Tables with null partition info are silently ignored, so column lookups never see them.
        if (null != te.getPartInfo()) {
            entries.add(te);
        }
    }

    public void addColumnExpr(ObPartColumnExpr columnExpr) {
        columnExprs.add(columnExpr);
    }

    public ArrayList<ObPartColumnExpr> getColumnExprs() {
        return columnExprs;
    }

    @Override
    public boolean visit(MySqlSelectQueryBlock query) {
        // Returning false below stops the default traversal, so only FROM and WHERE are examined
        // and the select list is never visited. FROM goes first so aliases exist when WHERE
        // resolves qualified columns.
        if (null != query.getFrom()) {
            query.getFrom().accept(this);
        }
        if (null != query.getWhere()) {
            query.getWhere().accept(this);
        }

        return false;
    }

    @Override
    public boolean visit(SQLInListExpr x) {
        SQLExpr left = x.getExpr();
        // 1. single part column case
        // 2. multiple part column case
        if (left instanceof SQLIdentifierExpr) {
            ObPair<TableEntryKey, String> pair = getPartColumnKey(left);
            List<SQLExpr> rightList = x.getTargetList();
            // Only the first IN value is kept, and it is recorded as an equality, e.g. id IN (3,
            // 5) yields id = 3. A column that is not a partition key records nothing.
            if (null != pair && null != rightList && !rightList.isEmpty()) {
                SQLExpr right = rightList.get(0);
                ObPartColumnExpr columnExpr = new ObPartColumnExpr();
                columnExpr.setColumnName(pair.second);
                columnExpr.setTableKey(pair.first);
                columnExpr.setValueExpr(right);
                columnExpr.setOperator(SQLBinaryOperator.Equality);
                columnExprs.add(columnExpr);
            }
        } else if (left instanceof SQLListExpr) {
            List<SQLExpr> leftList = ((SQLListExpr) left).getItems();
            List<SQLExpr> rightList = x.getTargetList();
            if (null != rightList && !rightList.isEmpty()) {
                // Only the first tuple is used, e.g. (a, b) IN ((1, 2), (3, 4)) yields a = 1 and b
                // = 2. The target is cast to SQLListExpr, so it is expected to be a row.
                SQLExpr right = rightList.get(0);

                // check valid
                if (((SQLListExpr) right).getItems().size() == leftList.size()) {
                    int index = 0;
                    for (SQLExpr leftExpr : leftList) {
                        ObPair<TableEntryKey, String> pair = getPartColumnKey(leftExpr);
                        if (null == pair) {
                            // The index still advances for non-key columns so later values stay
                            // aligned by position: in (x, b) IN ((1, 2)) with only b a key, b gets
                            // 2.
                            index++;
                            continue;
                        }

                        ObPartColumnExpr columnExpr = new ObPartColumnExpr();
                        columnExpr.setColumnName(pair.second);
                        columnExpr.setTableKey(pair.first);
                        columnExpr.setValueExpr(((SQLListExpr) right).getItems().get(index++));
                        columnExpr.setOperator(SQLBinaryOperator.Equality);
                        columnExprs.add(columnExpr);
                    }
                } else {
                    // When the arities differ, nothing is recorded for this IN expression.
                    logger.error(String.format(
                        "invalid params of in expr, expr = %s", x));
                }
            }
        } else {
            logger.warn(String.format(
                "expect not to be here of parse in exr, expr = %s", x));
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                "success to parse in exp, columnExprs = %s", columnExprs));
        }
        // Returning false stops the visitor from descending into the IN operands.
        return false;
    }

    @Override
    public boolean visit(SQLExprTableSource x) {
        // For schema.table only the table part is compared, case-insensitively, against every
        // registered entry. The loop does not stop at the first match, so with two entries of the
        // same name the alias ends up pointing at the later one and both get the partition names.
        String tableName = extractTableName(x.getExpr());
        String alias = x.getAlias();
        for (TableEntry tableEntry : entries) {
            if (tableEntry.getTableName().equalsIgnoreCase(tableName)) {
                aliasMap.put(alias, tableEntry);

                // parse partition names
                if (null != x.getPartitions()) {
                    // Name lists are created lazily per entry key and shared by every table source
                    // of the same table.
                    List<String> parts = partMap.get(tableEntry.getEntryKey());
                    if (null == parts) {
                        parts = new ArrayList<String>();
                        partMap.put(tableEntry.getEntryKey(), parts);
                    }

                    for (SQLName sqlName : x.getPartitions()) {
                        String partName = sqlName.getSimpleName();
                        if (StringUtils.isNotBlank(partName)) {
                            parts.add(partName);
                        } else {
                            logger.error(String.format(
                                "SQLName error, sqlName = %s", sqlName));
                        }
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(
                        "success to parse partition names, partMap=%s", partMap));
                }
            }
        }

        // Returning false means the table expression itself is not traversed.
        return false;
    }

    @Override
    public boolean visit(SQLBinaryOpExpr x) {
        // AND and OR return true so the default traversal visits both operands, and each leaf
        // comparison reaches this method again.
        if (x.getOperator() == SQLBinaryOperator.BooleanAnd
            || x.getOperator() == SQLBinaryOperator.BooleanOr) {
            return true;
        } else {
            ObPartColumnExpr columnExpr = new ObPartColumnExpr();
            // When the column is on the left, the operator goes through getOperator. When only the
            // right side is a partition column, the operator is mirrored, e.g. 5 < id becomes id >
            // 5.
            ObPair<TableEntryKey, String> pair = getPartColumnKey(x.getLeft());
            if (null != pair) {
                columnExpr.setValueExpr(x.getRight());
                columnExpr.setTableKey(pair.first);
                columnExpr.setColumnName(pair.second);
                columnExpr.setOperator(getOperator(x.getOperator()));
            } else {
                pair = getPartColumnKey(x.getRight());
                if (null != pair) {
                    columnExpr.setValueExpr(x.getLeft());
                    columnExpr.setTableKey(pair.first);
                    columnExpr.setColumnName(pair.second);
                    columnExpr.setOperator(getReverseOperator(x.getOperator()));
                }
            }
            // The expression is recorded only when isValid accepts it. If neither side is a
            // partition column, none of its setters are called.
            if (columnExpr.isValid()) {
                columnExprs.add(columnExpr);
            }
        }

        // Leaf comparisons are not descended into, so expressions nested in their operands are not
        // inspected.
        return false;
    }

    @Override
    public boolean visit(MySqlInsertStatement x) {
        // Needs at least one registered partitioned table and one VALUES row. Only the first entry
        // and the first row are used, so a multi-row insert routes by its first row.
        if (!(entries.size() >= 1 && x.getValuesList().size() >= 1)) {
            return false;
        }

        List<SQLExpr> columns = x.getColumns();
        List<SQLExpr> params = x.getValuesList().get(0).getValues();
        TableEntry tableEntry = entries.get(0);
        extractColumnExprs(tableEntry, columns, params);
        return false;
    }

    @Override
    public boolean visit(MySqlReplaceStatement x) {
        // Handled the same way as INSERT: first registered table, first VALUES row only.
        if (!(entries.size() >= 1 && x.getValuesList().size() >= 1)) {
            return false;
        }

        List<SQLExpr> columns = x.getColumns();
        List<SQLExpr> params = x.getValuesList().get(0).getValues();
        TableEntry tableEntry = entries.get(0);
        extractColumnExprs(tableEntry, columns, params);
        return false;
    }

    @Override
    public boolean visit(MySqlUpdateStatement x) {
        // The table source goes first so its alias is known before WHERE columns are resolved.
        // Returning false means the SET assignments are never examined.
        if (null != x.getTableSource()) {
            x.getTableSource().accept(this);
        }
        if (null != x.getWhere()) {
            x.getWhere().accept(this);
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void extractColumnExprs(TableEntry tableEntry,
                                    List<SQLExpr> columns, List<SQLExpr> values) {

        // Without a column list, each partition column's columnIndex picks its value by position.
        // For example, a key column at index 2 with VALUES (1, 'a', 7) takes 7. Indexes beyond the
        // end of the row are skipped.
        if (null == columns || columns.isEmpty()) {
            for (ObPartitionKeyColumn pc : tableEntry.getPartInfo().getPartColumns()) {
                if (pc.getColumnIndex() < values.size()) {
                    ObPartColumnExpr columnExpr = new ObPartColumnExpr();
                    columnExpr.setTableKey(tableEntry.getEntryKey());
                    columnExpr.setColumnName(pc.getName());
                    columnExpr.setOperator(SQLBinaryOperator.Equality);
                    columnExpr.setValueExpr(values.get(pc.getColumnIndex()));
                    if (columnExpr.isValid()) {
                        columnExprs.add(columnExpr);
                    }
                }
            }
        } else {
            // With a column list, the value at the same position as the named column is used.
            // Backticks are stripped, names are compared case-insensitively, and entries that are
            // not plain identifiers are skipped.
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i) instanceof SQLIdentifierExpr) {
                    String columnName = ((SQLIdentifierExpr) columns.get(i)).getName();
                    if (StringUtils.isNotBlank(columnName)) {
                        columnName = columnName.replaceAll("`", "");
                    }
                    for (ObPartitionKeyColumn pc : tableEntry.getPartInfo().getPartColumns()) {
                        if (pc.getName().equalsIgnoreCase(columnName)) {
                            if (i < values.size()) {
                                ObPartColumnExpr columnExpr = new ObPartColumnExpr();
                                columnExpr.setTableKey(tableEntry.getEntryKey());
                                columnExpr.setColumnName(pc.getName());
                                columnExpr.setOperator(SQLBinaryOperator.Equality);
                                columnExpr.setValueExpr(values.get(i));
                                if (columnExpr.isValid()) {
                                    columnExprs.add(columnExpr);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves an expression to a (table key, column name) pair when it names a partition column,
     * else returns null. The returned name is the backtick-stripped text as written, not the key
     * column's own spelling.
     */
    private ObPair<TableEntryKey, String> getPartColumnKey(SQLExpr expr) {
        String tableName = null;
        String columnName = null;

        if (expr instanceof SQLIdentifierExpr) {
            columnName = ((SQLIdentifierExpr) expr).getName();
            if (StringUtils.isNotBlank(columnName)) {
                columnName = columnName.replaceAll("`", "");
            }
            // An unqualified name goes to the first registered table that has a partition column
            // of that name, even if other tables also have one.
            for (TableEntry tableEntry : entries) {
                for (ObPartitionKeyColumn column : tableEntry.getPartInfo().getPartColumns()) {
                    if (column.getName().equalsIgnoreCase(columnName)) {
                        return new ObPair<TableEntryKey, String>(tableEntry.getEntryKey(),
                            columnName);
                    }
                }
            }
        }

        if (expr instanceof SQLPropertyExpr) {
            SQLPropertyExpr propExpr = (SQLPropertyExpr) expr;
            // If the owner is not a plain identifier, tableName stays null. equalsIgnoreCase(null)
            // is false and the alias lookup is skipped, so null is returned.
            if (propExpr.getOwner() instanceof SQLIdentifierExpr) {
                tableName = ((SQLIdentifierExpr) propExpr.getOwner()).getName();
            }
            columnName = propExpr.getName();
            if (StringUtils.isNotBlank(columnName)) {
                columnName = columnName.replaceAll("`", "");
            }
            // step1 : table name matches
            TableEntry tableEntry = null;
            // Real table names are checked before aliases, so an alias equal to another registered
            // table's name resolves to that table.
            for (TableEntry entry : entries) {
                if (entry.getTableName().equalsIgnoreCase(tableName)) {
                    tableEntry = entry;
                    break;
                }
            }
            // step2 : match table alias
            if (null == tableEntry && null != tableName) {
                tableEntry = aliasMap.get(tableName);
            }

            if (null != tableEntry) {
                for (ObPartitionKeyColumn column : tableEntry.getPartInfo().getPartColumns()) {
                    if (column.getName().equalsIgnoreCase(columnName)) {
                        return new ObPair<TableEntryKey, String>(tableEntry.getEntryKey(),
                            columnName);
                    }
                }
            }

            // A qualified expression that matches no partition column returns null without trying
            // the unqualified path.
            return null;
        }

        return null;
    }

    /**
     * Keeps > and <, turns >=, <= and = into Equality, and returns null for any other operator,
     * such as <> or LIKE.
     */
    private SQLBinaryOperator getOperator(SQLBinaryOperator oper) {
        switch (oper) {
            case GreaterThan:
                return oper;
            case LessThan:
                return oper;
            case GreaterThanOrEqual:
                return SQLBinaryOperator.Equality;
            case LessThanOrEqual:
                return SQLBinaryOperator.Equality;
            case Equality:
                return SQLBinaryOperator.Equality;
            default:
                return null;
        }
    }

    /**
     * Mirrors the operator for a column on the right: a > col means col < a, and = stays =. Any
     * other operator maps to null.
     */
    private SQLBinaryOperator getReverseOperator(SQLBinaryOperator oper) {
        switch (oper) {
            case GreaterThan:
                return SQLBinaryOperator.LessThan;
            case LessThan:
                return SQLBinaryOperator.GreaterThan;
            case GreaterThanOrEqual:
                return SQLBinaryOperator.LessThanOrEqual;
            case LessThanOrEqual:
                return SQLBinaryOperator.GreaterThanOrEqual;
            case Equality:
                return SQLBinaryOperator.Equality;
            default:
                return null;
        }
    }

    /**
     * Only the last name segment is kept, e.g. db.t gives t. Other expression kinds give null,
     * which matches no entry.
     */
    private String extractTableName(SQLExpr tableExpr) {
        String tableName = null;

        if (tableExpr instanceof SQLIdentifierExpr) {
            tableName = ((SQLIdentifierExpr) tableExpr).getName();
        } else if (tableExpr instanceof SQLPropertyExpr) {
            tableName = ((SQLPropertyExpr) tableExpr).getName();
        }

        return tableName;
    }

    /**
     * Returns the live map, which ObPartIdCalculator reads.
     */
    public HashMap<TableEntryKey, List<String>> getPartMap() {
        return partMap;
    }
}

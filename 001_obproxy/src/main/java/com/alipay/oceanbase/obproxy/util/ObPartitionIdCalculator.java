/*
 * Works out the partition id of one table row from the values of its partition key columns. A
 * constructor loads the table's entry from the global table cache. The two constructors that take
 * an address fetch it remotely when the cache has none. Callers then add column values with
 * addColumn, which keeps only partition key columns, each as an equality expression. Finally they
 * call calculate, which gives the entry and these expressions to a visitor and hands both to the
 * partition id calculator. The collected expressions are cleared after a successful calculation.
 */
package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.analyzer.ObPartExprVisitor;
import com.alipay.oceanbase.obproxy.analyzer.ObPartIdCalculator;
import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryHelper;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.data.expr.ObPartColumnExpr;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionKeyColumn;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLBinaryOperator;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLCharExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLNumberExpr;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.sql.SQLException;
import java.util.ArrayList;

public class ObPartitionIdCalculator {
    private static final Log logger = LogFactory.getLog("commonLogger");

    private TableEntry tableEntry = null;
    private ArrayList<ObPartColumnExpr> columnExprs = new ArrayList<ObPartColumnExpr>(1);

    /**
     * Uses the cache only: a missing entry fails at once instead of falling back to a remote
     * fetch.
     */
    public ObPartitionIdCalculator(TableEntryKey key) throws SQLException {
        this.tableEntry = ObTableCache.getGlobalTableCache().getTableEntry(key);
        if (this.tableEntry == null) {
            throw new SQLException("failed to get table entry, maybe table entry is building, key = " + key);
        }
    }

    public ObPartitionIdCalculator(String addr, TableEntryKey key, boolean isProxy) throws SQLException {
        // A cache error is logged and treated like a cache miss, so the remote fetch below still
        // runs.
        try {
            this.tableEntry = ObTableCache.getGlobalTableCache().getTableEntry(key);
        } catch (Exception e) {
            logger.warn(String.format(
                "fail to get table entry from cache, key=%s, errMsg=%s, will fetch from remote", key,
                e.getMessage()), e);
        }
        if (null == this.tableEntry) {
            this.tableEntry = TableEntryHelper.getTableEntryFromRemote(addr, key, isProxy);
        }
    }

    /**
     * Same as the previous constructor, with isProxy fixed to true.
     */
    public ObPartitionIdCalculator(String addr, TableEntryKey key) throws SQLException {
        try {
            this.tableEntry = ObTableCache.getGlobalTableCache().getTableEntry(key);
        } catch (Exception e) {
            logger.warn(String.format(
                "fail to get table entry from cache, key=%s, errMsg=%s, will fetch from remote", key,
                e.getMessage()), e);
        }
        if (null == this.tableEntry) {
            this.tableEntry = TableEntryHelper.getTableEntryFromRemote(addr, key, true);
        }
    }
    
    public boolean isPartitionTable() {
        return this.tableEntry.isPartitionTable();
    }
    
    /**
     * Strips surrounding backticks and compares the name, ignoring case, against the table's
     * partition key columns. Returns false for a non-partitioned table.
     */
    public boolean isPartitionKeyColumn(final String name) {
        if (this.tableEntry.isNonPartitionTable()) {
            return false;
        }
        
        String realName = getRealColumnName(name);
        for (ObPartitionKeyColumn column : this.tableEntry.getPartInfo().getPartColumns()) {
            if (column.getName().equalsIgnoreCase(realName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Numbers become numeric literals and any other value its toString text, so value must not be
     * null when the column is a partition key. Columns that are not partition keys are dropped
     * without notice.
     */
    public void addColumn(String name, Object value) {
        final String realName = getRealColumnName(name);
        if (isPartitionKeyColumn(realName)) {
            ObPartColumnExpr partColumnExpr = new ObPartColumnExpr();
            partColumnExpr.setTableKey(this.tableEntry.getEntryKey());
            partColumnExpr.setColumnName(realName);
            partColumnExpr.setOperator(SQLBinaryOperator.Equality);
            if (value instanceof Number) {
                partColumnExpr.setValueExpr(new SQLNumberExpr((Number) value));
            } else {
                partColumnExpr.setValueExpr(new SQLCharExpr(value.toString()));
            }

            this.columnExprs.add(partColumnExpr);
        }
    }
    
    /**
     * Strips one pair of surrounding backticks, e.g. `id` gives id. A name of two characters or
     * fewer, such as ``, is returned unchanged.
     */
    private static String getRealColumnName(String name) {
        String realColumnName = name;
        // remove outer ``
        if (name != null && name.length() > 2 
                && name.startsWith("`") && name.endsWith("`")) {
            realColumnName = name.substring(1, name.length() - 1);
        }
        return realColumnName;
    }

    public void clearColumns() {
        this.columnExprs.clear();
    }

    /**
     * Returns 0 for a non-partitioned table. Returns null when the calculation throws; the
     * exception is then logged and the added columns are kept for the next call.
     */
    public Long calculate() {
        if (this.tableEntry.isNonPartitionTable()) {
            logger.debug(String.format("not a partition table, tableName = %s",
                this.tableEntry.getTableName()));
            return 0L;
        }

        Long partId = null;
        try {
            final ObPartExprVisitor visitor = new ObPartExprVisitor();
            visitor.addTableEntry(this.tableEntry);
            for (final ObPartColumnExpr expr : this.columnExprs) {
                visitor.addColumnExpr(expr);
            }

            final ObPartIdCalculator obPartIdCalculator = new ObPartIdCalculator(
                    this.tableEntry, visitor);
            partId = obPartIdCalculator.calculatePartId();
            clearColumns();
        } catch (Exception e) {
            logger.warn(String.format("failed to calculate partition id, entry=%s, expr=%s",
                this.tableEntry, this.columnExprs), e);
        }

        return partId;
    }

}

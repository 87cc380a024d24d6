/*
 * Holds one partition-column condition of the form column, operator and value on a table, filled
 * field by field through setters. isValid requires all four parts, so callers should check it
 * before routing on the condition.
 */
package com.alipay.oceanbase.obproxy.data.expr;

import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLBinaryOperator;

/**
 * Every field starts null, so a new instance stays invalid until all four setters have run.
 */
public class ObPartColumnExpr {

    private TableEntryKey    tableKey    = null;
    private String           columnName  = null;
    private SQLBinaryOperator operator    = null;
    private SQLExpr          valueExpr   = null;

    public ObPartColumnExpr(){
    }

    public boolean isValid() {
        return (null != tableKey && null != columnName && null != operator && null != valueExpr);
    }

    public TableEntryKey getTableKey() {
        return tableKey;
    }

    public void setTableKey(TableEntryKey tableKey) {
        this.tableKey = tableKey;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public SQLBinaryOperator getOperator() {
        return operator;
    }

    public void setOperator(SQLBinaryOperator operator) {
        this.operator = operator;
    }

    public SQLExpr getValueExpr() {
        return valueExpr;
    }

    public void setValueExpr(SQLExpr valueExpr) {
        this.valueExpr = valueExpr;
    }
}

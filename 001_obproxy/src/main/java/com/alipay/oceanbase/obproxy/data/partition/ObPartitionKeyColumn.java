package com.alipay.oceanbase.obproxy.data.partition;

import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One partitioning column: its name, its position in the table, its type and collation, and for
 * a generated column the expression that computes it (null otherwise).
 */
public class ObPartitionKeyColumn {
    private String          name          = null;
    private int             columnIndex   = -1;
    private ObObjType       type          = ObObjType.UNKNOWN;
    private ObCollationType collationType = ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;
    private SQLExpr         expr          = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public ObObjType getType() {
        return type;
    }

    public void setType(ObObjType type) {
        this.type = type;
    }

    public ObCollationType getCollationType() {
        return collationType;
    }

    public void setCollationType(ObCollationType collationType) {
        this.collationType = collationType;
    }

    public SQLExpr getExpr() {
        return expr;
    }

    public void setExpr(SQLExpr expr) {
        this.expr = expr;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("name", name).append("columnIndex", columnIndex)
            .append("type", type).append("collationType", collationType).append("expr", expr)
            .toString();
    }
}

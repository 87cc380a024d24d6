/*
 * Describes one column of a key or index: its name, position, sort order or include marker, index
 * prefix, expression flag and comment. Equality and hashing use name, ordinal position,
 * unique-constraint position, prefix and order. They ignore the expression flag and the comment,
 * so two entries that differ only in those compare equal.
 */
package com.veldevel.obtools.dbdiff.model.base;

import java.util.Objects;

public class KeyColumn {
    private String columnName;
    private Integer ordinalPosition;
    /**
     * Primitive, so it is 0 unless set; equals compares it after boxing through Objects.equals.
     */
    private long positionInUniqueConstraint;
    // Indicating ascending or descending sort order of key or Indicating inclusive column in DB2 and ORACLE
    private String columnOrder;
    // Whether the column is an expression column
    private boolean expression;
    private String subPart;// 索引前缀
    private String comment;

    /**
     * Defaults the order to "ASC"; the other constructors store the given order as is, including
     * null.
     */
    public KeyColumn(String columnName, Integer ordinalPosition) {
        this(columnName, ordinalPosition, "ASC");
    }

    public KeyColumn(String columnName, Integer ordinalPosition, String columnOrder) {
        this.columnName = columnName;
        this.columnOrder = columnOrder;
        this.ordinalPosition = ordinalPosition;
    }

    /**
     * Here subPart comes before columnOrder. Both are String, so swapping the arguments still
     * compiles and silently stores them in the wrong fields.
     */
    public KeyColumn(String columnName, Integer ordinalPosition, String subPart, String columnOrder) {
        this.columnName = columnName;
        this.columnOrder = columnOrder;
        this.subPart = subPart;
        this.ordinalPosition = ordinalPosition;
    }


    public KeyColumn(String columnName, Integer ordinalPosition, String subPart, String columnOrder, String comment) {
        this.columnName = columnName;
        this.columnOrder = columnOrder;
        this.subPart = subPart;
        this.ordinalPosition = ordinalPosition;
        this.comment = comment;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: a field added to one but not the other breaks hash-based
        // sets and maps of key columns.
        return Objects.hash(columnName, ordinalPosition, positionInUniqueConstraint, subPart, columnOrder);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof also accepts subclasses, so a subclass instance can equal a plain KeyColumn
        // when the five compared fields match.
        if (!(obj instanceof KeyColumn)) {
            return false;
        }
        KeyColumn other = (KeyColumn) obj;
        return Objects.equals(this.columnName, other.columnName) &&
                Objects.equals(this.ordinalPosition, other.ordinalPosition) &&
                Objects.equals(this.positionInUniqueConstraint, other.positionInUniqueConstraint) &&
                Objects.equals(this.subPart, other.subPart) &&
                Objects.equals(this.columnOrder, other.columnOrder);
    }

    /**
     * Leaves every field at its default: null for the strings and the ordinal position, 0 for the
     * unique-constraint position, and false for expression.
     */
    public KeyColumn() {
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Integer getOrdinalPosition() {
        return ordinalPosition;
    }

    public void setOrdinalPosition(Integer ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }

    public long getPositionInUniqueConstraint() {
        return positionInUniqueConstraint;
    }

    public void setPositionInUniqueConstraint(long positionInUniqueConstraint) {
        this.positionInUniqueConstraint = positionInUniqueConstraint;
    }

    public String getColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(String columnOrder) {
        this.columnOrder = columnOrder;
    }

    public boolean isExpression() {
        return expression;
    }

    public void setExpression(boolean expression) {
        this.expression = expression;
    }

    public String getSubPart() {
        return subPart;
    }

    public void setSubPart(String subPart) {
        this.subPart = subPart;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

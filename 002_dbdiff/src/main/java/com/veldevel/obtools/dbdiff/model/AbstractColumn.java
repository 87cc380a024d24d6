package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;

/**
 * A table column: name, position, type, nullability, default and comment. Dialect subclasses build
 * the column definition.
 */
public abstract class AbstractColumn extends AbstractOwnership implements IGrammar, IComparable<AbstractColumn> {
    private String columnName;
    private Integer ordinalPosition;
    private String dataType;
    /**
     * "Y"/"N" or "YES"/"NO", as the source dictionary gives it
     */
    private String nullable;
    private String columnDefault;
    private String columnComment;

    public AbstractColumn(AbstractSchema schema) {
        super(schema);
    }

    /**
     * @return the column name, quoted when quoting is on
     */
    public String getWrappedName() {
        return this.wrap(this.getColumnName());
    }

    /**
     * @return the column name as it goes into a definition: the column case rule applied, then quoted
     */
    public String getGrammarColumnName() {
        return this.wrapAndCase(this.getColumnName(), "columnCase");
    }

    /**
     * The default comes from the dictionary as SQL text, so it is used as it is.
     */
    public String escapeColumnDefault(String columnDefault) {
        return columnDefault;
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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getNullable() {
        return nullable;
    }

    public void setNullable(String nullable) {
        this.nullable = nullable;
    }

    public String getColumnDefault() {
        return columnDefault;
    }

    public void setColumnDefault(String columnDefault) {
        this.columnDefault = columnDefault;
    }

    public String getColumnComment() {
        return columnComment;
    }

    public void setColumnComment(String columnComment) {
        this.columnComment = columnComment;
    }
}

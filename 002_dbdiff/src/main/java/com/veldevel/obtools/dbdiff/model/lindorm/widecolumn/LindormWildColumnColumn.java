/*
 * Models one column of a Lindorm wide-column table: the type text as DESCRIBE reports it, its
 * numeric precision, scale and character length, and whether it is indexed. buildGrammar joins the
 * wrapped name with that type text, and getQuotaCharacter supplies the back quote for this
 * dialect. The size fields and the indexed flag are stored only; they do not shape the generated
 * text.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.widecolumn;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.List;

/**
 * Lindorm wide-column column: the type as DESCRIBE gives it, split into data type and size.
 */
public class LindormWildColumnColumn extends AbstractColumn {
    /**
     * Full type text such as VARCHAR(64); buildGrammar appends it verbatim, so a null here is
     * written by StringBuilder as the word null.
     */
    private String columnType;
    private Integer numericPrecision;
    private Integer numericScale;
    private Integer characterMaximumLength;
    /**
     * Whether the column is indexed; carried as data and not rendered into the column clause.
     */
    private boolean indexed;

    public LindormWildColumnColumn(AbstractSchema schema) {
        super(schema);
    }

    /**
     * @return "`name` TYPE", e.g. "`id` VARCHAR(64)"
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return new StringBuilder(getWrappedName()).append(" ").append(getColumnType());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        return null;
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public Integer getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(Integer numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    public Integer getNumericScale() {
        return numericScale;
    }

    public void setNumericScale(Integer numericScale) {
        this.numericScale = numericScale;
    }

    public Integer getCharacterMaximumLength() {
        return characterMaximumLength;
    }

    public void setCharacterMaximumLength(Integer characterMaximumLength) {
        this.characterMaximumLength = characterMaximumLength;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }
}

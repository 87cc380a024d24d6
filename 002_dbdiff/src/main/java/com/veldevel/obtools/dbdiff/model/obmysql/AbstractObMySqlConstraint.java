/*
 * Base for OceanBase MySQL constraints that can check their key columns against the table's
 * columns. When a column map has been supplied, a key column whose extra text marks it as
 * generated (other than DEFAULT_GENERATED) makes the check throw. Without a map the check does
 * nothing.
 */
package com.veldevel.obtools.dbdiff.model.obmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.Map;

public abstract class AbstractObMySqlConstraint extends AbstractMySqlConstraint {

    /**
     * Optional map from column name to column, set from outside. The generated-column check
     * depends on it.
     */
    private Map<String, ? extends AbstractMySqlColumn> columnMapping;

    public AbstractObMySqlConstraint(AbstractSchema ownership) {
        super(ownership);
    }

    /**
     * Check the constraint on generated columns.
     */
    protected void checkConstraintOnGeneratedColumns() throws UnsupportedGrammarException {

        // With no column map there is nothing to look up, so the check passes silently.
        if (getColumnMapping() == null) {
            return;
        }

        for (KeyColumn keyCol : getConstraintColumns()) {
            AbstractMySqlColumn column = getColumnMapping().get(keyCol.getColumnName());
            // A key column missing from the map, or one with a blank extra, cannot be generated,
            // so it is skipped.
            if (column == null || StringUtils.isBlank(column.getExtra())) {
                continue;
            }
            String extra = column.getExtra();
            // The match is case-sensitive substring search. "VIRTUAL GENERATED" throws, while
            // "DEFAULT_GENERATED on update CURRENT_TIMESTAMP" passes because it contains
            // DEFAULT_GENERATED.
            if (!extra.contains("DEFAULT_GENERATED") && extra.contains("GENERATED")) {
                throw new UnsupportedGrammarException(getSchemaObjectName(),
                    "The primary key is unsupported for generated columns");
            }
        }
    }

    public Map<String, ? extends AbstractMySqlColumn> getColumnMapping() {
        return columnMapping;
    }

    public void setColumnMapping(Map<String, ? extends AbstractMySqlColumn> columnMapping) {
        this.columnMapping = columnMapping;
    }
}

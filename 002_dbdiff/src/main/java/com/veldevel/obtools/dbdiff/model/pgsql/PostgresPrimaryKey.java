/*
 * Renders a PostgreSQL primary-key constraint as one clause of the column list that
 * PostgresTable.buildDefinition writes inside CREATE TABLE. The clause is placed after the columns
 * and before unique keys. The column list and deferrability text come from helpers inherited from
 * the parent constraint class.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class PostgresPrimaryKey extends AbstractPostgresConstraint {

    public PostgresPrimaryKey(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds "CONSTRAINT name PRIMARY KEY (a, b)", without a terminator. Without a name,
     * PostgreSQL names the key itself.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(getConstraintName())) {
            // The name goes through the inherited wrap helper. The trailing space separates it
            // from PRIMARY KEY.
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        sb.append("PRIMARY KEY").append(joinConstraintColumns());
        return sb.append(buildDeferrable());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        // A constraint of any other class, including another dialect's primary key, is refused
        // before any comparison is made.
        if (!(that instanceof PostgresPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

/*
 * Renders a PostgreSQL UNIQUE constraint clause from the name, columns and deferral flags held by
 * AbstractPostgresConstraint, without a trailing terminator.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class PostgresUniqueKey extends AbstractPostgresConstraint {

    public PostgresUniqueKey(PostgresSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(512);

        // A blank or null name drops the CONSTRAINT prefix, so PostgreSQL picks the name.
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        // UNIQUE(column_name1,column_name2)
        sb.append("UNIQUE").append(joinConstraintColumns());
        // Only the text YES, in any case, counts as true; null or any other value writes the
        // opposite keyword. Example: isDeferrable "yes" and initiallyDeferred "NO" give DEFERRABLE
        // INITIALLY IMMEDIATE.
        if ("YES".equalsIgnoreCase(getIsDeferrable())) {
            sb.append(" DEFERRABLE");
        } else {
            sb.append(" NOT DEFERRABLE");
        }
        if ("YES".equalsIgnoreCase(getInitiallyDeferred())) {
            sb.append(" INITIALLY DEFERRED");
        } else {
            sb.append(" INITIALLY IMMEDIATE");
        }

        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        if (!(that instanceof PostgresUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}

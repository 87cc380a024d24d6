/*
 * Models a PostgreSQL CHECK constraint as a name and a stored clause, and renders both as one
 * constraint fragment.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class PostgresCheck extends AbstractPostgresConstraint {
    /**
     * The whole definition as pg_get_constraintdef gives it, e.g. "CHECK ((price > 0))".
     */
    private String checkClause;
    private String comment;

    public PostgresCheck(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds "CONSTRAINT name CHECK (...)" with the stored clause appended as it is.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        // The stored clause carries the CHECK keyword and its parentheses itself, so one space and
        // the clause give e.g. "CONSTRAINT c1 CHECK ((price > 0))". No deferral suffix is added,
        // which fits PostgreSQL, where CHECK constraints cannot be deferrable.
        return sb.append(" ").append(getCheckClause());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        if (!(that instanceof PostgresCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // Only the class is checked, and a matching check returns null, not a list.
        return null;
    }

    public String getCheckClause() {
        return checkClause;
    }

    public void setCheckClause(String checkClause) {
        this.checkClause = checkClause;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

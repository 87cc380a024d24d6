/*
 * Unique-key model for the mssql dialect; compareTo accepts only another SqlServerUniqueKey among
 * the constraint types.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class SqlServerUniqueKey extends AbstractConstraint {
    public SqlServerUniqueKey(SqlServerSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint obj) {
        // A SqlServerPrimaryKey is also an AbstractConstraint, so it and null both reach this
        // check and throw UnmatchedObjectTypeException.
        if (!(obj instanceof SqlServerUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

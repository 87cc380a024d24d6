/*
 * Primary-key model for the mssql dialect; compareTo accepts only another SqlServerPrimaryKey
 * among the constraint types.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class SqlServerPrimaryKey extends AbstractConstraint {
    public SqlServerPrimaryKey(SqlServerSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint obj) {
        // Because unique and foreign keys share AbstractConstraint, passing a SqlServerUniqueKey
        // or null still compiles but throws UnmatchedObjectTypeException here.
        if(!(obj instanceof SqlServerPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

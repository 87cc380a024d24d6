/*
 * Foreign-key model for the mssql dialect; compareTo accepts only another SqlServerForeignKey
 * among the constraint types.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class SqlServerForeignKey extends AbstractConstraint {
    public SqlServerForeignKey(SqlServerSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint obj) {
        // A null argument fails instanceof too, so null and, for example, a SqlServerPrimaryKey
        // both raise UnmatchedObjectTypeException.
        if (!(obj instanceof SqlServerForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

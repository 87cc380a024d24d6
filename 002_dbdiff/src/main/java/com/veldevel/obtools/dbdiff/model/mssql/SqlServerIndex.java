/*
 * Index model for the mssql dialect; compareTo accepts only another SqlServerIndex.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;

import java.util.List;

public class SqlServerIndex extends AbstractIndex {
    public SqlServerIndex(SqlServerSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex obj) {
        // Null, or an index from another dialect, fails this check and throws
        // UnmatchedObjectTypeException before any comparison.
        if (!(obj instanceof SqlServerIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

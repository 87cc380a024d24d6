/*
 * Table model for the mssql dialect; compareTo accepts only another SqlServerTable.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.util.List;

public class SqlServerTable extends AbstractTable {
    public SqlServerTable(SqlServerSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable obj) {
        // Null, or a table from another dialect, fails instanceof and throws
        // UnmatchedObjectTypeException before any comparison.
        if (!(obj instanceof SqlServerTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

/*
 * Column model for the mssql dialect; compareTo first checks that the other side is also a
 * SqlServerColumn and throws UnmatchedObjectTypeException otherwise.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;

import java.util.List;

public class SqlServerColumn extends AbstractColumn {
    public SqlServerColumn(SqlServerSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn obj) {
        // instanceof is false for null, so a null argument throws here just as a column from
        // another dialect does.
        if (!(obj instanceof SqlServerColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

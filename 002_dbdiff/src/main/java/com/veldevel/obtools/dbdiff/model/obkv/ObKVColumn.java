/*
 * Models an OBKV column on top of the MySQL column base. It renders the column's fragment for a
 * column family's create statement and rejects comparison against any column of another type.
 */
package com.veldevel.obtools.dbdiff.model.obkv;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;

import java.util.List;

public class ObKVColumn extends AbstractMySqlColumn {

    public ObKVColumn(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append(wrapAndEscape(getColumnName())).append(" ").append(getColumnType());
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn defineObject) {
        // A comparison with a column from another model would mix dialects, so anything but an
        // ObKVColumn fails at once.
        if (!(defineObject instanceof ObKVColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

/*
 * A DRDS column that keeps the MySQL column rendering unchanged and only restricts comparison to
 * other DRDS columns.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;

import java.util.List;

public class DrdsColumn extends AbstractMySqlColumn {

    public DrdsColumn(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        // Comparing with a non-DRDS column raises UnmatchedObjectTypeException.
        if (!(other instanceof DrdsColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Rendering is delegated unchanged to the MySQL column.
        return super.buildGrammar();
    }

}

/*
 * Represents a column of an Informix schema; comparison first checks that the other column is also
 * an InformixColumn.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;

import java.util.List;

public class InformixColumn extends AbstractColumn {

    public InformixColumn(InformixSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn abstractColumn) {
        // A different column subclass, or null, fails the instanceof test and raises
        // UnmatchedObjectTypeException.
        if (!(abstractColumn instanceof InformixColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

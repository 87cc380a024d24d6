/*
 * Represents an Informix table within an InformixSchema; comparison is allowed only between two
 * InformixTable objects.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.util.List;

public class InformixTable extends AbstractTable {

    public InformixTable(InformixSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable abstractTable) {
        // Null, or a table from another database model, fails instanceof and raises
        // UnmatchedObjectTypeException.
        if (!(abstractTable instanceof InformixTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

/*
 * Represents an index in an Informix schema; comparing it against another index requires that
 * index to be an InformixIndex.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;

import java.util.List;

public class InformixIndex extends AbstractIndex {

    public InformixIndex(InformixSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex abstractIndex) {
        // Null or any other AbstractIndex subclass fails instanceof and raises
        // UnmatchedObjectTypeException before any comparison happens.
        if (!(abstractIndex instanceof InformixIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

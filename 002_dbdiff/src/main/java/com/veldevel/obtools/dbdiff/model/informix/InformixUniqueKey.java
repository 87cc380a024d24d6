/*
 * Represents an Informix unique-key constraint in an InformixSchema; comparison accepts only
 * another InformixUniqueKey.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class InformixUniqueKey extends AbstractConstraint {
    public InformixUniqueKey(InformixSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint abstractConstraint) {
        // A primary key, any other constraint subclass, or null is refused with
        // UnmatchedObjectTypeException, even though all of them share AbstractConstraint.
        if (!(abstractConstraint instanceof InformixUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

/*
 * Represents an Informix primary-key constraint tied to an InformixSchema; comparison accepts only
 * other InformixPrimaryKey instances.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class InformixPrimaryKey extends AbstractConstraint {

    public InformixPrimaryKey(InformixSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint abstractConstraint) {
        // Any other constraint kind, including an InformixUniqueKey that shares the
        // AbstractConstraint base, or a null argument, raises UnmatchedObjectTypeException.
        if (!(abstractConstraint instanceof InformixPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

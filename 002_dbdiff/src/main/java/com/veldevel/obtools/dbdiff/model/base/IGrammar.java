/*
 * Mixin for objects that render SQL text; the default buildGrammar throws
 * UnsupportedOperationException, so any type asked for grammar must override it.
 */
package com.veldevel.obtools.dbdiff.model.base;

import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;

public interface IGrammar extends Terminate {
    default StringBuilder buildGrammar() throws UnsupportedGrammarException {
        throw new UnsupportedOperationException("Not Implement");
    }
}

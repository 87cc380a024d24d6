/*
 * The default loadMetaFromDDL refuses every call with UnsupportedOperationException naming the
 * implementing class, so only implementers that override it can load metadata from DDL.
 */
package com.veldevel.obtools.dbdiff.resolver;

import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;

public interface DdlMetaResolveAble {

    default void loadMetaFromDDL(String ddl) throws AntlrGrammarException {
        throw new UnsupportedOperationException("The current object not support resolve metadata from ddl. Class name: " + this.getClass().getName());
    }
}

/*
 * Abstract index base for this model family that adds no members and only passes the schema to
 * AbstractIndex.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * This is index object
 * INDEXES
 *
 */
public abstract class AbstractSybaseIndex
        extends AbstractIndex {

    public AbstractSybaseIndex(AbstractSchema schema) {
        super(schema);
    }

}

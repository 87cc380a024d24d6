/*
 * Abstract dependency base for this model family that adds no members and only passes the schema
 * to AbstractDependency.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Sybase DEPENDENCIES
 */
public abstract class AbstractSybaseDependency extends AbstractDependency {

    public AbstractSybaseDependency(AbstractSchema schema) {
        super(schema);
    }
}

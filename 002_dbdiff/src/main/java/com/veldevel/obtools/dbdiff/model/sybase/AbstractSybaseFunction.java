/*
 * Abstract function base for this model family that adds no members and only passes the schema to
 * AbstractFunction.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * FUNCTIONS
 */
public abstract class AbstractSybaseFunction extends AbstractFunction {

    public AbstractSybaseFunction(AbstractSchema schema) {
        super(schema);
    }

}

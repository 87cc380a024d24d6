/*
 * Abstract procedure base for this model family that adds no members and only passes the schema to
 * AbstractProcedure.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * PROCEDURES
 */

public abstract class AbstractSybaseProcedure extends AbstractProcedure {

    public AbstractSybaseProcedure(AbstractSchema schema) {
        super(schema);
    }

}

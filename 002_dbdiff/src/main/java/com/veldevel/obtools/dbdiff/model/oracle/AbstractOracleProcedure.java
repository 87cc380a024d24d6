/*
 * Oracle procedure model that forwards its schema to AbstractProcedure and overrides
 * needTerminated so that it returns false for every instance.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Oracle存储过程
 *
 */
public abstract class AbstractOracleProcedure extends AbstractProcedure {

    public AbstractOracleProcedure(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public boolean needTerminated() {
        return false;
    }

}

/*
 * Oracle function model that adds nothing to AbstractFunction; its constructor only forwards the
 * owning schema.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Oracle函数
 *
 */
public abstract class AbstractOracleFunction extends AbstractFunction {

    public AbstractOracleFunction(AbstractSchema schema) {
        super(schema);
    }

}

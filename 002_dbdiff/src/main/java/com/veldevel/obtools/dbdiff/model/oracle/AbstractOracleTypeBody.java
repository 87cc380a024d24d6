/*
 * Oracle-style type body model that only passes its schema to the parent type body model.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;

/**
 * TypeBody模型抽象类
 */
public abstract class AbstractOracleTypeBody extends AbstractTypeBody {

    public AbstractOracleTypeBody(AbstractSchema schema) {
        super(schema);
    }

}

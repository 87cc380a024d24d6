/*
 * Oracle-style type model that only passes its schema to the parent type model.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractType;

/**
 * Type模型抽象类
 */
public abstract class AbstractOracleType extends AbstractType {

    public AbstractOracleType(AbstractSchema schema) {
        super(schema);
    }

}

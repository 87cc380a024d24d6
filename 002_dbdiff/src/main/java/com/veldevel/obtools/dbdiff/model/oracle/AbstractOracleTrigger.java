/*
 * Oracle-style trigger model that only passes its schema to the parent trigger model.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;

/**
 * Trigger模型抽象类
 */
public abstract class AbstractOracleTrigger extends AbstractTrigger {

    public AbstractOracleTrigger(AbstractSchema schema) {
        super(schema);
    }

}

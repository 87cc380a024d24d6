/*
 * Abstract trigger base for this model family that adds no members and only passes the schema to
 * AbstractTrigger.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;

/**
 * TRIGGERS
 */

public abstract class AbstractSybaseTrigger extends AbstractTrigger {

    public AbstractSybaseTrigger(AbstractSchema schema) {
        super(schema);
    }

}

/*
 * DB2 trigger model type with no state of its own; the constructor only hands the schema to the
 * parent.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;

public abstract class AbstractDb2Trigger extends AbstractTrigger {

    public AbstractDb2Trigger(AbstractSchema schema) {
        super(schema);
    }
}

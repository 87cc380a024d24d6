/*
 * DB2 user-defined type model with no extra fields; the constructor only forwards the schema to
 * the parent.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractType;

public abstract class AbstractDb2Type extends AbstractType {

    public AbstractDb2Type(AbstractSchema schema) {
        super(schema);
    }
}

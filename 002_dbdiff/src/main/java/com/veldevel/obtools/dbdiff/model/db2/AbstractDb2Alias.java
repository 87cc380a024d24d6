/*
 * Base type for DB2 aliases, which reuse the synonym model unchanged.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;

public abstract class AbstractDb2Alias extends AbstractSynonym {
    public AbstractDb2Alias(AbstractSchema schema) {
        super(schema);
    }
}

/*
 * Oracle cursor model with no behaviour of its own; the constructor hands the owning schema to
 * AbstractCursor.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractCursor;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Oracle游标
 *
 */
public abstract class AbstractOracleCursor extends AbstractCursor {
    
    public AbstractOracleCursor(AbstractSchema schema) {
        super(schema);
    }

}

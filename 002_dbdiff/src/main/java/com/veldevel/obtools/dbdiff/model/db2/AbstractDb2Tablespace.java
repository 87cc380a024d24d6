/*
 * DB2 tablespace model type that adds no state and only passes the schema to the shared tablespace
 * base.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;

public abstract class AbstractDb2Tablespace extends AbstractTablespace {
    public AbstractDb2Tablespace(AbstractSchema schema) {
        super(schema);
    }
}

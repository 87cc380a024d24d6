/*
 * Abstract table base for this model family that adds no members and only passes the schema to
 * AbstractTable.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

/**
 * TABLES
 *
 */
public abstract class AbstractSybaseTable extends AbstractTable {

    public AbstractSybaseTable(AbstractSchema schema) {
        super(schema);
    }

}

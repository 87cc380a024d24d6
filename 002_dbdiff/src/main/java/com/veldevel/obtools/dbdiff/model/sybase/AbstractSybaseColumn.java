/*
 * Abstract column base for this model family that adds no members and only passes the schema to
 * AbstractColumn.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public abstract class AbstractSybaseColumn extends AbstractColumn {

    public AbstractSybaseColumn(AbstractSchema schema) {
        super(schema);
    }

}

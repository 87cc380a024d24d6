/*
 * Base for a table group owned by a schema. Besides the constructor, which hands the schema to
 * AbstractOwnership, it declares nothing of its own.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.model.base.IDelimiter;

public abstract class AbstractTableGroup extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractTableGroup> {

    public AbstractTableGroup(AbstractSchema schema) {
        super(schema);
    }


}

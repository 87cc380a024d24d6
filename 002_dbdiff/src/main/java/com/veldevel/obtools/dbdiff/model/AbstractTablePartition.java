/*
 * Base for table partitions: an AbstractPartition bound to a schema that can render grammar and
 * compare against other table partitions. It adds nothing beyond its constructor.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;

public abstract class AbstractTablePartition extends AbstractPartition implements IGrammar, IComparable<AbstractTablePartition> {

    public AbstractTablePartition(AbstractSchema schema) {
        super(schema);
    }

}

/*
 * Base type for DB2 object dependencies, adding nothing to the shared dependency model beyond the
 * constructor.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public abstract class AbstractDb2Dependency extends AbstractDependency {
    public AbstractDb2Dependency(AbstractSchema schema) {
        super(schema);
    }
}

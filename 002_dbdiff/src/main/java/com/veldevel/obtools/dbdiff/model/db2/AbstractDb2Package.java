/*
 * Base type for DB2 packages, adding nothing beyond the constructor.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractPackage;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public abstract class AbstractDb2Package extends AbstractPackage {
    public AbstractDb2Package(AbstractSchema schema) {
        super(schema);
    }
}

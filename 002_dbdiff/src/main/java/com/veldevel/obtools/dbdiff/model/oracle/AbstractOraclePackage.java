/*
 * Oracle package specification model that adds no behaviour; the constructor forwards the owning
 * schema to AbstractPackage unchanged.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractPackage;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Oracle程序包
 *
 */
public abstract class AbstractOraclePackage extends AbstractPackage {

    public AbstractOraclePackage(AbstractSchema schema) {
        super(schema);
    }

}

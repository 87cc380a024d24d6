/*
 * Oracle package body model; it adds no members and only passes the owning schema up to
 * AbstractPackageBody.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractPackageBody;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Oracle程序包体
 *
 */
public abstract class AbstractOraclePackageBody extends AbstractPackageBody {

    public AbstractOraclePackageBody(AbstractSchema schema) {
        super(schema);
    }

}

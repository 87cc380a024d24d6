/*
 * Binds the shared Oracle dependency model to an Oracle11gSchema through its single constructor.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleDependency;

public class Oracle11gDependency extends AbstractOracleDependency {

    public Oracle11gDependency(Oracle11gSchema schema) {
        super(schema);
    }
}

/*
 * Concrete dependency class that adds nothing beyond passing the schema to its abstract parent.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseDependency;

/**
 * DEPENDENCIES
 */
public class SybaseaseDependency extends AbstractSybaseDependency {

    public SybaseaseDependency(SybaseaseSchema schema) {
        super(schema);
    }

}

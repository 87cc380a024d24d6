/*
 * Abstract constraint base for this model family that adds no members and only passes the schema
 * to AbstractConstraint.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public abstract class AbstractSybaseConstraint extends AbstractConstraint {

    public AbstractSybaseConstraint(AbstractSchema schema) {
        super(schema);
    }

}

/*
 * Abstract view base for this model family that adds no members and only passes the schema to
 * AbstractView.
 */
package com.veldevel.obtools.dbdiff.model.sybase;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractView;

/**
 * VIEWS
 */

public abstract class AbstractSybaseView extends AbstractView {

    public AbstractSybaseView(AbstractSchema schema) {
        super(schema);
    }

}

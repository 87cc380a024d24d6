/*
 * Represents an Informix database bound to the InformixSchema it is built with.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

public class InformixDatabase extends AbstractDatabase {

    public InformixDatabase(InformixSchema schema) {
        super(schema);
    }

}

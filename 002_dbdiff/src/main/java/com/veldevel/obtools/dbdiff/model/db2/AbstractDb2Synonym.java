/*
 * Base type for DB2 synonyms, adding nothing beyond the constructor.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;

public abstract class AbstractDb2Synonym extends AbstractSynonym {
    public AbstractDb2Synonym(AbstractSchema schema) {
        super(schema);
    }
}

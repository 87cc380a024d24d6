/*
 * Binds the shared DB2 dependency model to a DB2 for IBM i schema.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Dependency;

public class Db2IbmiDependency extends AbstractDb2Dependency {
    public Db2IbmiDependency(Db2IbmiSchema schema) {
        super(schema);
    }

}

/*
 * Schema model for the OBORACLE 22x targets that takes all of its behaviour, including its
 * grammar, from the Oracle 11g schema. Both constructors pass their arguments straight through,
 * and the second one also carries a catalog name.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gSchema;

public class ObOracle22xSchema extends Oracle11gSchema {
    public ObOracle22xSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public ObOracle22xSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return super.buildGrammar();
    }
}

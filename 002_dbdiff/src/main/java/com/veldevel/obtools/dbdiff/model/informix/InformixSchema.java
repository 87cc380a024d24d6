/*
 * Represents an Informix schema built from the global configuration, database type and schema
 * name, which it passes unchanged to AbstractSchema; the Informix model classes take it as their
 * owning schema.
 */
package com.veldevel.obtools.dbdiff.model.informix;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public class InformixSchema extends AbstractSchema {

    public InformixSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }

}

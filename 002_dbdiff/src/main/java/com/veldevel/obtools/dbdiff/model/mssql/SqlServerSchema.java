/*
 * Schema model for the mssql dialect, holding the global settings, database type and schema name
 * given to the base constructor.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public class SqlServerSchema extends AbstractSchema {
    public SqlServerSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return null;
    }
}

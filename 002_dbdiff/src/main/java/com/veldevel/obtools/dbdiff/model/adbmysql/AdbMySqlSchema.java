package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Schema model. The catalog-aware constructor also passes the catalog to the base.
 */
public class AdbMySqlSchema extends AbstractSchema {

    public AdbMySqlSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public AdbMySqlSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement be rerun safely. The schema name is wrapped in
        // backticks, with embedded backticks doubled.
        sb.append("CREATE DATABASE IF NOT EXISTS `");
        return sb.append(getSchemaName().replace("`", "``")).append('`');
    }

}

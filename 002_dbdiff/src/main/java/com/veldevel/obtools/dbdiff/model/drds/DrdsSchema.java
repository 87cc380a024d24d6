package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;

/**
 * DRDS schema reuses the MySQL 5.6 schema model, its default charset and collation included.
 */
public class DrdsSchema extends MySql56Schema {
    public DrdsSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }
}

/*
 * Schema type for OBKV models. It passes the global settings, database type and schema name
 * straight to the shared schema base.
 */
package com.veldevel.obtools.dbdiff.model.obkv;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public class ObKVSchema extends AbstractSchema {
    public ObKVSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }
}

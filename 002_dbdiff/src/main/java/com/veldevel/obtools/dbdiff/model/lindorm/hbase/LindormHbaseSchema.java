package com.veldevel.obtools.dbdiff.model.lindorm.hbase;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Adds no state or behavior of its own. The Lindorm HBase database and table models accept any
 * AbstractSchema, not only this type.
 */
public class LindormHbaseSchema extends AbstractSchema {

    /**
     * Constructs a new {@code LindormHbaseSchema} instance with the specified parameters.
     *
     * @param global     The global configuration for the database.
     * @param dbType     The type of the database.
     * @param schemaName The name of the schema.
     */
    public LindormHbaseSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }
}

/*
 * Database model for the mssql dialect, built from a SqlServerSchema.
 */
package com.veldevel.obtools.dbdiff.model.mssql;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

public class SqlServerDatabase extends AbstractDatabase {
    public SqlServerDatabase(SqlServerSchema schema) {
        super(schema);
    }
}

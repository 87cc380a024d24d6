package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.model.AbstractDependency;

/**
 * PostgreSQL dependency entry. It adds nothing to the shared dependency and only binds it to a
 * PostgreSQL schema.
 */
public class PostgresDependency extends AbstractDependency {
    public PostgresDependency(PostgresSchema schema) {
        super(schema);
    }
}

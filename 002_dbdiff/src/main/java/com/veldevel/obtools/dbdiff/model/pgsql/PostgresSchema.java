/*
 * Holds a PostgreSQL schema read from the catalog and renders its bare creation statement. The two
 * constructors differ only in whether a catalog name is passed to AbstractSchema. The string
 * fields are filled through the setters and read back through the getters.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * PostgreSQL schema, with the columns of information_schema.schemata. Only the schema name shapes
 * the statement; the other fields are stored as read.
 */
public class PostgresSchema extends AbstractSchema {
    /**
     * Owner as read from the catalog. It is kept for comparison and reporting and is not written
     * into the statement.
     */
    private String schemaOwner;
    private String defaultCharacterSetCatalog;
    private String defaultCharacterSetSchema;
    private String defaultCharacterSetName;
    private String sqlPath;

    public PostgresSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    /**
     * Same as the three-argument form, but also hands the catalog (database) name to
     * AbstractSchema.
     */
    public PostgresSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // The name is appended exactly as stored, without the wrap quoting the constraint classes
        // apply, and without a terminator. A name needing quotes therefore comes out unquoted, and
        // callers that need a complete statement must terminate the builder themselves.
        return new StringBuilder("CREATE SCHEMA ").append(getSchemaName());
    }

    public String getSchemaOwner() {
        return schemaOwner;
    }

    public void setSchemaOwner(String schemaOwner) {
        this.schemaOwner = schemaOwner;
    }

    public String getDefaultCharacterSetCatalog() {
        return defaultCharacterSetCatalog;
    }

    public void setDefaultCharacterSetCatalog(String defaultCharacterSetCatalog) {
        this.defaultCharacterSetCatalog = defaultCharacterSetCatalog;
    }

    public String getDefaultCharacterSetSchema() {
        return defaultCharacterSetSchema;
    }

    public void setDefaultCharacterSetSchema(String defaultCharacterSetSchema) {
        this.defaultCharacterSetSchema = defaultCharacterSetSchema;
    }

    public String getDefaultCharacterSetName() {
        return defaultCharacterSetName;
    }

    public void setDefaultCharacterSetName(String defaultCharacterSetName) {
        this.defaultCharacterSetName = defaultCharacterSetName;
    }

    public String getSqlPath() {
        return sqlPath;
    }

    public void setSqlPath(String sqlPath) {
        this.sqlPath = sqlPath;
    }
}

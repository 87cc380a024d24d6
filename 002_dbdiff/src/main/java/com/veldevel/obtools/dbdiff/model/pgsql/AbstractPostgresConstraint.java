/*
 * Base class for PostgreSQL constraint models that stores the table location and deferral
 * attributes of a constraint and turns the deferral attributes into a DDL suffix. Setters fill the
 * fields before any build. buildDeferrable reads only the two deferral values, and
 * PostgresForeignKey appends its result at the end of its clause.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

/**
 * Fields shared by PostgreSQL constraints, as information_schema.table_constraints names them.
 * The deferral flags are kept as the "YES"/"NO" text the catalog gives.
 */
public abstract class AbstractPostgresConstraint extends AbstractConstraint {
    private String constraintCatalog;
    private String tableCatalog;
    private String tableSchema;
    private String tableName;
    private String isDeferrable;
    private String initiallyDeferred;

    public AbstractPostgresConstraint(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Adds " DEFERRABLE" and " INITIALLY DEFERRED" only for "YES", so a constraint with the
     * PostgreSQL defaults gets no clause.
     */
    protected StringBuilder buildDeferrable() {
        StringBuilder sb = new StringBuilder();
        // The match ignores case, and null, "NO" or any other text leaves the builder empty.
        if ("YES".equalsIgnoreCase(getIsDeferrable())) {
            sb.append(" DEFERRABLE");
            // INITIALLY DEFERRED is checked only inside the deferrable branch, so
            // initiallyDeferred "YES" with isDeferrable "NO" writes nothing, since PostgreSQL
            // rejects INITIALLY DEFERRED on a constraint that is not DEFERRABLE.
            if ("YES".equalsIgnoreCase(getInitiallyDeferred())) {
                sb.append(" INITIALLY DEFERRED");
            }
        }
        // A new builder is returned on every call, so the caller may append to it freely.
        return sb;
    }

    public String getConstraintCatalog() {
        return constraintCatalog;
    }

    public void setConstraintCatalog(String constraintCatalog) {
        this.constraintCatalog = constraintCatalog;
    }

    public String getTableCatalog() {
        return tableCatalog;
    }

    public void setTableCatalog(String tableCatalog) {
        this.tableCatalog = tableCatalog;
    }

    public String getTableSchema() {
        return tableSchema;
    }

    public void setTableSchema(String tableSchema) {
        this.tableSchema = tableSchema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getIsDeferrable() {
        return isDeferrable;
    }

    public void setIsDeferrable(String isDeferrable) {
        this.isDeferrable = isDeferrable;
    }

    public String getInitiallyDeferred() {
        return initiallyDeferred;
    }

    public void setInitiallyDeferred(String initiallyDeferred) {
        this.initiallyDeferred = initiallyDeferred;
    }
}

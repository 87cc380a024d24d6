/*
 * Describes one schema that database objects belong to: a Global configuration, a DbType, an
 * optional catalog name and a schema name. The constructors also copy the type and name into the
 * origin fields. Later calls to setDbType and setSchemaName therefore change only the current
 * values, and the first values stay readable. Equality and hashing look only at catalog and schema
 * name.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;

import java.util.Objects;

public abstract class AbstractSchema implements IGrammar {

    /**
     * Must be non-null before getDefinitionSchemaName is called, because that method dereferences
     * it.
     */
    private Global global;

    /**
     * 数据库类型
     */
    private DbType dbType;
    /**
     * 编目名称
     */
    private String catalogName;
    private String schemaName;

    /**
     * Starts equal to dbType and schemaName, and changes afterwards only through its own setter.
     */
    private DbType originDbType;
    private String originSchemaName;

    private boolean dumpOperation = false;

    /**
     * Delegates with a null catalog, so two schemas built this way are equal when their schema
     * names match.
     */
    public AbstractSchema(Global global, DbType dbType, String schemaName) {
        this(global, dbType, null, schemaName);
    }

    public AbstractSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        this.global = global;
        this.dbType = dbType;
        this.originDbType = dbType;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.originSchemaName = schemaName;
    }

    /**
     * Uses the current schema name, not originSchemaName, and passes it through the schema case
     * function from Global. A renamed schema therefore appears under its new name in the
     * configured case.
     */
    public String getDefinitionSchemaName() {
        return getGlobal().getSchemaCase().apply(getSchemaName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalogName, schemaName);
    }

    /**
     * Accepts any AbstractSchema subclass. Objects with different DbType or Global are equal when
     * catalog and schema names match, which is consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if ((obj instanceof AbstractSchema) == false)
            return false;
        AbstractSchema other = (AbstractSchema) obj;
        return Objects.equals(catalogName, other.catalogName) && Objects.equals(schemaName, other.schemaName);
    }

    public Global getGlobal() {
        return global;
    }

    public void setGlobal(Global global) {
        this.global = global;
    }

    public void setDbType(DbType dbType) {
        this.dbType = dbType;
    }

    public DbType getDbType() {
        return dbType;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Leaves originSchemaName untouched. This field feeds equals and hashCode, so changing it
     * while the schema is in a hash-based collection makes it unfindable there.
     */
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public DbType getOriginDbType() {
        return originDbType;
    }

    public void setOriginDbType(DbType originDbType) {
        this.originDbType = originDbType;
    }

    public String getOriginSchemaName() {
        return originSchemaName;
    }

    public void setOriginSchemaName(String originSchemaName) {
        this.originSchemaName = originSchemaName;
    }

    public boolean isDumpOperation() {
        return dumpOperation;
    }

    public void setDumpOperation(boolean dumpOperation) {
        this.dumpOperation = dumpOperation;
    }


}

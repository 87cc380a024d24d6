/*
 * Holds a DB2 LUW schema together with the owner, definer and remarks read for it, and renders the
 * CREATE SCHEMA text. Both constructors only pass the global settings, database type and names on
 * to AbstractSchema; the second one adds a catalog name. buildGrammar uses only the schema name,
 * so owner, definer, their types and the remarks travel as data and never enter the generated
 * statement.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * DB2 LUW schema with the owner, definer and remarks of SYSCAT.SCHEMATA.
 */
public class Db2LuwSchema extends AbstractSchema {
    private String owner;
    /**
     * Kind of owner, kept next to owner as the raw text read; no checks are made on it.
     */
    private String ownerType;
    private String definer;
    private String definerType;
    private String remarks;

    public Db2LuwSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public Db2LuwSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // A fresh builder on every call, e.g. schema APP gives CREATE SCHEMA APP; no terminator is
        // added here.
        return new StringBuilder("CREATE SCHEMA ").append(getSchemaName());
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

    public String getDefinerType() {
        return definerType;
    }

    public void setDefinerType(String definerType) {
        this.definerType = definerType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}

/*
 * Models a DB2 for IBM i schema: the shared schema identity from the base class plus catalog
 * details such as owner, creator, creation time, size, text and system name. buildGrammar renders
 * only a bare CREATE SCHEMA clause from the schema name. The other fields are populated through
 * setters and read back through getters.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.sql.Timestamp;

public class Db2IbmiSchema extends AbstractSchema {
    private String schemaOwner;
    private String schemaCreator;
    private Timestamp creationTimestamp;
    /**
     * Primitive long, so it reads 0 rather than null when never set.
     */
    private long schemaSize;
    private String schemaText;
    private String systemSchemaName;

    /**
     * Use this constructor when no catalog name applies; the other one also passes a catalog to
     * the base class.
     */
    public Db2IbmiSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public Db2IbmiSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // The schema name is appended as returned, without the wrap applied to constraint names,
        // and with no terminator.
        StringBuilder sb = new StringBuilder();
        return sb.append("CREATE SCHEMA ").append(getSchemaName());
    }

    public String getSchemaOwner() {
        return schemaOwner;
    }

    public void setSchemaOwner(String schemaOwner) {
        this.schemaOwner = schemaOwner;
    }

    public String getSchemaCreator() {
        return schemaCreator;
    }

    public void setSchemaCreator(String schemaCreator) {
        this.schemaCreator = schemaCreator;
    }

    public Timestamp getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Timestamp creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public long getSchemaSize() {
        return schemaSize;
    }

    public void setSchemaSize(long schemaSize) {
        this.schemaSize = schemaSize;
    }

    public String getSchemaText() {
        return schemaText;
    }

    public void setSchemaText(String schemaText) {
        this.schemaText = schemaText;
    }

    public String getSystemSchemaName() {
        return systemSchemaName;
    }

    public void setSystemSchemaName(String systemSchemaName) {
        this.systemSchemaName = systemSchemaName;
    }
}

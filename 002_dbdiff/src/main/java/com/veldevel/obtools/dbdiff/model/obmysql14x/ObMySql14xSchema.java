/*
 * Holds a schema name together with its default character set and collation, and renders a CREATE
 * SCHEMA statement from them. The constructors pass the name and database type to the parent. The
 * setters must run before buildGrammar, because the charset and collate clauses read these fields
 * directly; an unset field is appended as the text "null" by StringBuilder. The remaining option
 * clauses are appended as fixed text.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public class ObMySql14xSchema extends AbstractSchema {

    /**
     * Default character set for the DEFAULT CHARSET clause; it stays null until
     * setDefaultCharacterSetName is called.
     */
    private String defaultCharacterSetName;
    /**
     * Default collation for the DEFAULT COLLATE clause; it stays null until set.
     */
    private String defaultCollationName;

    public ObMySql14xSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public ObMySql14xSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement run against a database that already has the schema
        // without failing.
        sb.append("CREATE SCHEMA IF NOT EXISTS ");
        sb.append(getSchemaName());
        // Both option values come straight from the fields, without quoting or escaping.
        sb.append(" DEFAULT CHARSET=").append(getDefaultCharacterSetName());         // Options
        sb.append(" DEFAULT COLLATE=").append(getDefaultCollationName());            // Options
        sb.append(" REPLICA_NUM=").append("??");                                     // Options：OceanBase独有
        sb.append(" PRIMARY_ZONE=").append("??");                                    // Options：OceanBase独有
        // TODO: 读写/只读
        sb.append(" READ ONLY").append(" READ WRITE");                               // Options：OceanBase独有
        sb.append(" DEFAULT TABLEGROUP=").append(" tablegroup_name");  // Options：OceanBase独有

        return sb;
    } // buildGrammar

    public String getDefaultCharacterSetName() {
        return defaultCharacterSetName;
    }

    public void setDefaultCharacterSetName(String defaultCharacterSetName) {
        this.defaultCharacterSetName = defaultCharacterSetName;
    }

    public String getDefaultCollationName() {
        return defaultCollationName;
    }

    public void setDefaultCollationName(String defaultCollationName) {
        this.defaultCollationName = defaultCollationName;
    }

}

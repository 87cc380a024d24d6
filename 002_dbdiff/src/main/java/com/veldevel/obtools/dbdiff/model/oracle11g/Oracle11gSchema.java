/*
 * Holds one schema's user metadata, with the column type shown on each field, and turns the schema
 * into a CREATE USER statement. The two constructors differ only in whether a catalog name is
 * passed to AbstractSchema. buildGrammar reads the schema name from the parent, not the username
 * field. None of the metadata fields take part in the generated text; they are plain holders
 * filled through their setters.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.Date;

public class Oracle11gSchema extends AbstractSchema {

    /**
     * <pre>
     * |    USERNAME                |
     * --------------------------------------
     * | VARCHAR2(128 BYTE)         |
     * </pre>
     */
    private String username;

    /**
     * <pre>
     * |    USER_ID                 |
     * --------------------------------
     * | NUMBER                     |
     * </pre>
     */
    private Long userId;

    /**
     * <pre>
     * |    CREATED                 |
     * ----------------------------------
     * | DATE                       |
     * </pre>
     */
    private Date created;

    /**
     * <pre>
     * |    COMMON                  |
     * --------------------------------------
     * | VARCHAR2(3 BYTE)           |
     * </pre>
     */
    private String common;

    /**
     * <pre>
     * |    ORACLE_MAINTAINED       |
     * --------------------------------------
     * | VARCHAR2(1 BYTE)           |
     * </pre>
     */
    private String oracleMaintained;

    /**
     * <pre>
     * |    INHERITED               |
     * --------------------------------------
     * | VARCHAR2(3 BYTE)           |
     * </pre>
     */
    private String inherited;

    /**
     * <pre>
     * |    DEFAULT_COLLATION       |
     * --------------------------------------
     * | VARCHAR2(100 BYTE)         |
     * </pre>
     */
    private String defaultCollation;

    /**
     * <pre>
     * |    IMPLICIT                |
     * --------------------------------------
     * | VARCHAR2(3 BYTE)           |
     * </pre>
     */
    private String implicit;

    /**
     * <pre>
     * |    ALL_SHARD               |
     * --------------------------------------
     * | VARCHAR2(3 BYTE)           |
     * </pre>
     */
    private String allShard;

    /**
     * Used when no catalog name applies; the global configuration, database type and schema name
     * all go to AbstractSchema.
     */
    public Oracle11gSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    /**
     * Same as the other constructor, but also forwards a catalog name to AbstractSchema.
     */
    public Oracle11gSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The schema name is appended as is, with no wrap quoting, unlike the constraint and
        // tablespace names in the other models.
        sb.append("CREATE USER ").append(this.getSchemaName());

        sb.append(" IDENTIFIED BY xxx");

        // Returned without terminate, so the caller decides how the statement ends.
        return sb;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * This is a boxed Long, so a user id that was never set reads as null rather than 0.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes to it show through this
     * schema.
     */
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    /**
     * Kept as the raw string from the column; no conversion to a boolean is done.
     */
    public String getOracleMaintained() {
        return oracleMaintained;
    }

    public void setOracleMaintained(String oracleMaintained) {
        this.oracleMaintained = oracleMaintained;
    }

    public String getInherited() {
        return inherited;
    }

    public void setInherited(String inherited) {
        this.inherited = inherited;
    }

    public String getDefaultCollation() {
        return defaultCollation;
    }

    public void setDefaultCollation(String defaultCollation) {
        this.defaultCollation = defaultCollation;
    }

    public String getImplicit() {
        return implicit;
    }

    public void setImplicit(String implicit) {
        this.implicit = implicit;
    }

    public String getAllShard() {
        return allShard;
    }

    public void setAllShard(String allShard) {
        this.allShard = allShard;
    }
}

/*
 * Holds the ALL_TABLES attributes of an Oracle-family table, plus the translation of COMPRESS_FOR
 * values into compression clauses. preCheck compares the compression state with compressMapping
 * and records a DISCARD notice under the table's key when no clause can be written. Oracle11gTable
 * calls preCheck at the start of buildDefinition and collects that notice at the end. The mapping
 * is an instance field, so each table has its own map.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Table模型抽象类（ORACLE 及其兼容库），字段取自 ALL_TABLES
 */
public abstract class AbstractOracleTable extends AbstractTable {

    /**
     * ALL_TABLES.COMPRESS_FOR 的取值到表压缩子句的映射，值以空格开头，可直接追加
     */
    private final Map<String, String> compressMapping = new HashMap<String, String>() {
        // The anonymous HashMap subclass is serializable like HashMap, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = -3561409273150187613L;

        {
            // Several dictionary values collapse to the same clause. OLTP and ADVANCED both give
            // COMPRESS FOR OLTP, and both QUERY levels give COMPRESS FOR QUERY, so LOW versus HIGH
            // is not written.
            put("BASIC", " COMPRESS BASIC");
            put("OLTP", " COMPRESS FOR OLTP");
            put("ADVANCED", " COMPRESS FOR OLTP");
            put("QUERY LOW", " COMPRESS FOR QUERY");
            put("QUERY HIGH", " COMPRESS FOR QUERY");
            put("ARCHIVE LOW", " COMPRESS FOR ARCHIVE");
            put("ARCHIVE HIGH", " COMPRESS FOR ARCHIVE");
        }
    };

    /**
     * Y 表示临时表，duration 为 SYS$TRANSACTION 或 SYS$SESSION
     */
    private String temporary;
    private String duration;
    /**
     * These physical attributes are nullable. Oracle11gTable writes each one only when it is
     * positive.
     */
    private Integer pctFree;
    private Integer pctUsed;
    private Integer iniTrans;
    private Integer maxTrans;
    /**
     * ENABLED 或 DISABLED
     */
    private String compression;
    /**
     * Used as the lookup key into compressMapping.
     */
    private String compressFor;
    /**
     * ENABLED 或 DISABLED
     */
    private String rowMovement;
    private String tablespaceName;

    public AbstractOracleTable(AbstractSchema schema) {
        super(schema);
    }

    /**
     * 建表前的检查：启用了压缩但压缩方式没有对应子句时，压缩不会写出，记录一条 DISCARD 提示
     */
    protected void preCheck() {
        String compressFor = getCompressFor();
        // All three conditions must hold. ENABLED with "QUERY LOW" passes silently. ENABLED with a
        // value outside the seven keys records "COMPRESS FOR <value> -> [NULL]". A blank
        // compressFor records nothing.
        if ("ENABLED".equals(getCompression()) && StringUtils.isNotBlank(compressFor)
                && !getCompressMapping().containsKey(compressFor)) {
            // The notice is keyed by TABLE and the schema object name. Oracle11gTable and
            // AbstractOracleConstraint read it back under that same key.
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    "COMPRESS FOR " + compressFor + " -> [NULL]");
        }
    }

    /**
     * The live map is returned. An entry added through it changes what preCheck accepts and which
     * clause gets written.
     */
    public Map<String, String> getCompressMapping() {
        return compressMapping;
    }

    public String getTemporary() {
        return temporary;
    }

    public void setTemporary(String temporary) {
        this.temporary = temporary;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getPctFree() {
        return pctFree;
    }

    public void setPctFree(Integer pctFree) {
        this.pctFree = pctFree;
    }

    public Integer getPctUsed() {
        return pctUsed;
    }

    public void setPctUsed(Integer pctUsed) {
        this.pctUsed = pctUsed;
    }

    public Integer getIniTrans() {
        return iniTrans;
    }

    public void setIniTrans(Integer iniTrans) {
        this.iniTrans = iniTrans;
    }

    public Integer getMaxTrans() {
        return maxTrans;
    }

    public void setMaxTrans(Integer maxTrans) {
        this.maxTrans = maxTrans;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getCompressFor() {
        return compressFor;
    }

    public void setCompressFor(String compressFor) {
        this.compressFor = compressFor;
    }

    public String getRowMovement() {
        return rowMovement;
    }

    public void setRowMovement(String rowMovement) {
        this.rowMovement = rowMovement;
    }

    public String getTablespaceName() {
        return tablespaceName;
    }

    public void setTablespaceName(String tablespaceName) {
        this.tablespaceName = tablespaceName;
    }
}

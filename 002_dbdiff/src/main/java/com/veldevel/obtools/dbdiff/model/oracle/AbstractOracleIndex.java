/*
 * Holds the ALL_INDEXES attributes of an Oracle-family index as plain properties. There is no
 * statement logic here; the values are read by subclasses and other code that builds index
 * definitions. The fields keep the dictionary text as it is, such as UNIQUE or NONUNIQUE, not
 * booleans. The numeric attributes are boxed, so an absent value is null, which is different from
 * zero.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Index模型抽象类（ORACLE 及其兼容库），字段取自 ALL_INDEXES
 */
public abstract class AbstractOracleIndex extends AbstractIndex {

    /**
     * UNIQUE 或 NONUNIQUE
     */
    private String uniqueness;
    /**
     * VISIBLE 或 INVISIBLE
     */
    private String visibility;
    /**
     * ENABLED 或 DISABLED，与 prefixLength 一起构成 COMPRESS n
     */
    private String compression;
    /**
     * This is the n in COMPRESS n. It is null when no prefix length was set.
     */
    private Integer prefixLength;
    /**
     * PCTFREE and INITRANS are kept as nullable Integers, so a missing dictionary value stays
     * distinguishable from 0.
     */
    private Integer pctFree;
    private Integer iniTrans;
    /**
     * This is text, not a boolean, so its values are compared as strings.
     */
    private String logging;
    private String tablespaceName;
    /**
     * VALID、UNUSABLE 等
     */
    private String status;
    /**
     * Both are kept as text flags. Their meaning is left to the code that reads them.
     */
    private String joinIndex;
    private String includeColumn;

    public AbstractOracleIndex(AbstractSchema schema) {
        super(schema);
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public Integer getPrefixLength() {
        return prefixLength;
    }

    public void setPrefixLength(Integer prefixLength) {
        this.prefixLength = prefixLength;
    }

    public Integer getPctFree() {
        return pctFree;
    }

    public void setPctFree(Integer pctFree) {
        this.pctFree = pctFree;
    }

    public Integer getIniTrans() {
        return iniTrans;
    }

    public void setIniTrans(Integer iniTrans) {
        this.iniTrans = iniTrans;
    }

    public String getLogging() {
        return logging;
    }

    public void setLogging(String logging) {
        this.logging = logging;
    }

    public String getTablespaceName() {
        return tablespaceName;
    }

    public void setTablespaceName(String tablespaceName) {
        this.tablespaceName = tablespaceName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJoinIndex() {
        return joinIndex;
    }

    public void setJoinIndex(String joinIndex) {
        this.joinIndex = joinIndex;
    }

    public String getIncludeColumn() {
        return includeColumn;
    }

    public void setIncludeColumn(String includeColumn) {
        this.includeColumn = includeColumn;
    }
}

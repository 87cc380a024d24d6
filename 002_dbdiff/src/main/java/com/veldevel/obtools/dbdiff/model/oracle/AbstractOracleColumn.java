/*
 * Holds the dictionary attributes of an Oracle-family column and builds the two single-column
 * ALTER TABLE statements: add and drop. buildAddDefinition places the column definition produced
 * by buildGrammar inside ADD ( ... ). If that grammar cannot be produced, the
 * UnsupportedGrammarException becomes an unsupported define that carries its message, so callers
 * get a result instead of an exception. buildDropDefinition has no failure path and names the
 * column by its wrapped name. The type predicates compare the raw data type text exactly, so
 * "varchar2" or a null type matches nothing.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Column模型抽象类（ORACLE 及其兼容库），字段取自 ALL_TAB_COLUMNS / ALL_TAB_COLS
 */
public abstract class AbstractOracleColumn extends AbstractColumn {

    private Long dataLength;
    private Integer dataPrecision;
    private Integer dataScale;
    /**
     * 字符长度，charUsed 为 "B"（字节）或 "C"（字符）时使用
     */
    private Long charLength;
    private String charUsed;
    private String charColDeclLength;
    private String characterSetName;
    /**
     * 自定义类型的所有者
     */
    private String dataTypeOwner;
    private String defaultOnNull;
    /**
     * identity 列的生成方式，如 ALWAYS、BY DEFAULT
     */
    private String generationType;
    private String hiddenColumn;
    private String virtualColumn;
    private String identityColumn;
    /**
     * identity 列对应的序列属性
     */
    private AbstractOracleSequence identityExpr;
    /**
     * 列内联的 CHECK 约束语句
     */
    private String inlineCheckGrammar;

    public AbstractOracleColumn(AbstractSchema schema) {
        super(schema);
    }

    /**
     * The match is exact and case-sensitive. A null data type returns false, because equals is
     * called on the literal.
     */
    public boolean isCharType() {
        return "CHAR".equals(getDataType()) || "NCHAR".equals(getDataType());
    }

    /**
     * Plain VARCHAR counts here as well as VARCHAR2 and NVARCHAR2. CHAR and NCHAR belong to
     * isCharType instead.
     */
    public boolean isVarcharType() {
        return "VARCHAR2".equals(getDataType()) || "NVARCHAR2".equals(getDataType())
                || "VARCHAR".equals(getDataType());
    }

    /**
     * 国家字符集类型，长度总以字符计
     */
    public boolean isUnicodeType() {
        // Every type that passes here also passes isCharType or isVarcharType. NCHAR is a char
        // type and NVARCHAR2 is a varchar type.
        return "NCHAR".equals(getDataType()) || "NVARCHAR2".equals(getDataType());
    }

    /**
     * ALTER TABLE t ADD (column definition)
     */
    public ObjectDefine buildAddDefinition() {
        try {
            StringBuilder sb = new StringBuilder();
            // getSchemaObjectName supplies the table name. For a column whose grammar is C
            // NUMBER(10), the text is ALTER TABLE <table> ADD (C NUMBER(10)) before terminate is
            // applied.
            sb.append("ALTER TABLE ").append(getSchemaObjectName());
            sb.append(" ADD (").append(buildGrammar()).append(")");
            // The define is typed TABLE, not as a column, and is keyed by the simple object name.
            return new AlterObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb));
        } catch (UnsupportedGrammarException e) {
            // Only a failure in buildGrammar lands here. The partly built text is discarded and
            // the exception message becomes the reason.
            return new UnsupportedObjectDefine(ObjectType.TABLE, getSimpleObjectName(), e.getMessage());
        }
    }

    /**
     * ALTER TABLE t DROP COLUMN c
     */
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(getSchemaObjectName());
        // The column is named by getWrappedName. Nothing here throws a checked exception, so no
        // unsupported path exists.
        sb.append(" DROP COLUMN ").append(getWrappedName());
        return new DropObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb));
    }

    public Long getDataLength() {
        return dataLength;
    }

    public void setDataLength(Long dataLength) {
        this.dataLength = dataLength;
    }

    public Integer getDataPrecision() {
        return dataPrecision;
    }

    public void setDataPrecision(Integer dataPrecision) {
        this.dataPrecision = dataPrecision;
    }

    public Integer getDataScale() {
        return dataScale;
    }

    public void setDataScale(Integer dataScale) {
        this.dataScale = dataScale;
    }

    public Long getCharLength() {
        return charLength;
    }

    public void setCharLength(Long charLength) {
        this.charLength = charLength;
    }

    public String getCharUsed() {
        return charUsed;
    }

    public void setCharUsed(String charUsed) {
        this.charUsed = charUsed;
    }

    public String getCharColDeclLength() {
        return charColDeclLength;
    }

    public void setCharColDeclLength(String charColDeclLength) {
        this.charColDeclLength = charColDeclLength;
    }

    public String getCharacterSetName() {
        return characterSetName;
    }

    public void setCharacterSetName(String characterSetName) {
        this.characterSetName = characterSetName;
    }

    public String getDataTypeOwner() {
        return dataTypeOwner;
    }

    public void setDataTypeOwner(String dataTypeOwner) {
        this.dataTypeOwner = dataTypeOwner;
    }

    public String getDefaultOnNull() {
        return defaultOnNull;
    }

    public void setDefaultOnNull(String defaultOnNull) {
        this.defaultOnNull = defaultOnNull;
    }

    public String getGenerationType() {
        return generationType;
    }

    public void setGenerationType(String generationType) {
        this.generationType = generationType;
    }

    public String getHiddenColumn() {
        return hiddenColumn;
    }

    public void setHiddenColumn(String hiddenColumn) {
        this.hiddenColumn = hiddenColumn;
    }

    public String getVirtualColumn() {
        return virtualColumn;
    }

    public void setVirtualColumn(String virtualColumn) {
        this.virtualColumn = virtualColumn;
    }

    public String getIdentityColumn() {
        return identityColumn;
    }

    public void setIdentityColumn(String identityColumn) {
        this.identityColumn = identityColumn;
    }

    public AbstractOracleSequence getIdentityExpr() {
        return identityExpr;
    }

    public void setIdentityExpr(AbstractOracleSequence identityExpr) {
        this.identityExpr = identityExpr;
    }

    public String getInlineCheckGrammar() {
        return inlineCheckGrammar;
    }

    public void setInlineCheckGrammar(String inlineCheckGrammar) {
        this.inlineCheckGrammar = inlineCheckGrammar;
    }
}

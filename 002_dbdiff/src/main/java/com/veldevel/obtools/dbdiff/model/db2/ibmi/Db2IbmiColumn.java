/*
 * Models an IBM i table column and turns it into a column definition clause. buildGrammar first
 * validates the data type and maps short catalog type names to full ones. It then appends length,
 * precision or encoding suffixes according to the type, followed by nullability, the default or
 * identity generation, and the hidden marker. Identity details come from a held sequence object
 * that renders its own clause. The other fields are catalog attributes kept through plain getters
 * and setters, and comparison only checks the argument's type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Column;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db2IbmiColumn extends AbstractDb2Column {

    public Db2IbmiColumn(Db2IbmiSchema schema) {
        super(schema);
    }

    /**
     * 表所有者
     */
    private String tableOwner;

    /**
     * 可更新
     */
    private String updatable;

    /**
     * 是否有默认值
     */
    private String hasDefault;

    /**
     * 列标题
     */
    private String columnHeading;

    /**
     * 存储
     */
    private Integer storage;

    /**
     * 数值精度
     */
    private Integer numericPrecision;

    /**
     * 编码字符集标识（CCSID）
     */
    private Integer ccsid;

    /**
     * LOB列值在行中存放的最大长度
     */
    private Integer inlineLength;

    /**
     * 最大字符长度
     */
    private Integer characterMaximumLength;

    /**
     * 最大字节长度
     */
    private Integer characterOctetLength;

    /**
     * 数字精度基数
     */
    private Integer numericPrecisionRadix;

    /**
     *  datetime 或 interval 类型列的精度
     */
    private Integer datetimePrecision;

    /**
     * 长注释
     */
    private String columnText;

    /**
     * 系统列名
     */
    private String systemColumnName;

    /**
     * 表名
     */
    private String systemTableName;

    /**
     * 表schema
     */
    private String systemTableSchema;

    /**
     * 用户自定义类型schema
     */
    private String userDefinedTypeSchema;

    /**
     * 用户自定义类型名
     */
    private String userDefinedTypeName;

    /**
     * IDENTITY序列
     */
    private Db2IbmiSequence identityExpr;

    /**
     * IDENTITY生成方式
     * */
    private String identityGeneration;

    /**
     *  列表达式
     * */
    private String columnExpression;

    /**
     * Fails fast before building any text: a null type throws IllegalArgumentException, and
     * DATALINK or a non-blank column expression throws UnsupportedGrammarException. Example: type
     * VARG, length 20, nullable N and hasDefault Y gives the column name, then VARGRAPHIC(20) NOT
     * NULL, then DEFAULT followed by the escaped default.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        String dataType = getDataType();
        if (dataType == null) {
            throw new IllegalArgumentException("DataType is null");
        }
        // Trimmed so that padded values such as "DATALINK  " still match the checks and mapping
        // keys below.
        dataType = dataType.trim();
        // The DATALINK test runs on the trimmed name before mapping, so it matches that exact name
        // only.
        if ("DATALINK".equals(dataType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The data type: " + dataType + " is unsupported");
        }
        // 是否数据库字段，则需要查询ibm i的literal列判断，column expression 字段代表这是一个逻辑字段。若字段是逻辑字段，则该语法不兼容。
        String columnExpression = getColumnExpression();
        if (StringUtils.isNotBlank(columnExpression)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The column expression: " + columnExpression + " is unsupported");
        }

        // 数据类型转换
        dataType = this.getDataTypeMapping().getOrDefault(dataType, dataType);

        StringBuilder sb = new StringBuilder();
        sb.append(getGrammarColumnName()).append(" ").append(dataType);

        // The length is used only by the LOB branch and the default branch. The LOB branch omits
        // the parentheses when the length is null or not positive, so CLOB with length 0 prints as
        // just CLOB.
        Long length = getDataLength();
        switch (dataType) {
            case "CLOB":
            case "DBCLOB":
            case "BLOB":
            case "NCLOB":
                if (length != null && length > 0) {
                    sb.append("(").append(length).append(")");
                }
                break;
            // These types never take a size suffix, so length, precision and scale are all ignored
            // for them.
            case "FLOAT":
            case "BIGINT":
            case "INTEGER":
            case "SMALLINT":
            case "ROWID":
            case "DATE":
            case "TIME":
            case "TIMESTAMP":
            case "XML":
                break;
            // Precision comes from numericPrecision rather than the data length, and scale is
            // added only when it is positive. DECIMAL with precision 10 prints as DECIMAL(10) for
            // scale 0 and DECIMAL(10,2) for scale 2.
            case "DECFLOAT":
            case "DECIMAL":
            case "NUMERIC":
                sb.append("(").append(this.getNumericPrecision());
                Integer dataScale = getDataScale();
                if ((dataScale != null) && (dataScale > 0)){
                    sb.append(",").append(this.getDataScale());
                }
                sb.append(")");
                break;
            // Every other type gets the length in parentheses, including the mapped VARGRAPHIC and
            // VARBINARY. For example, VARCHAR with length 50 prints as VARCHAR(50).
            default:
                sb.append("(").append(length).append(")");
                // For Bit Data 需要另外适配下
                Integer ccsid = this.getCcsid();
                // CCSID 65535 on CHARACTER or VARCHAR adds FOR BIT DATA. The next block excludes
                // 65535, so such a column never also gets an SBCS or MIXED suffix.
                if (("CHARACTER".equals(dataType) || ("VARCHAR".equals(dataType))) && ccsid !=null && ccsid ==  65535) {
                    sb.append(" FOR BIT DATA");
                }
                // CCSID below 4 adds FOR SBCS DATA, and 4 or above (other than 65535) adds FOR MIXED
                // DATA. A null CCSID adds neither.
                if (("CHARACTER".equals(dataType) || ("VARCHAR".equals(dataType) || "CLOB".equals(dataType)))) {
                    if (ccsid != null && ccsid < 4 ) {
                        sb.append(" FOR SBCS DATA");
                    } else if (ccsid != null && ccsid > 3 && ccsid != 65535) {
                        sb.append(" FOR MIXED DATA");
                    }
                }
                break;
        }

        // Only the exact flag N adds NOT NULL; null or any other value leaves the column nullable.
        if ("N".equals(this.getNullable())) {
            sb.append(" NOT NULL");
        }

        // 默认值以及identity语法转变
        String hasDefault = this.getHasDefault();
        // An explicit default and identity generation are exclusive: when hasDefault is Y, the
        // generate mapping and the identity clause are both skipped.
        if ("Y".equals(hasDefault)) {
            sb.append(" DEFAULT ").append(escapeColumnDefault(getColumnDefault()));
        } else {
            // getGenerateMapping is inherited, and a hasDefault code with no entry contributes
            // nothing. The identity clause follows only when a sequence is attached.
            sb.append(getGenerateMapping().getOrDefault(hasDefault, ""));
            if (getIdentityExpr() != null) {
                sb.append(getIdentityExpr().buildIdentityGrammar());
            }
        }

        // Only the hidden flag P produces IMPLICITLY HIDDEN, and it is appended last, after any
        // default or identity text.
        if ("P".equals(this.getHidden())) {
            sb.append(" IMPLICITLY HIDDEN");
        }

        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn rawObject) {
        // Rejects any argument that is not an IBM i column, including null.
        if (!(rawObject instanceof Db2IbmiColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }



    public String getTableOwner() {
        return tableOwner;
    }

    public void setTableOwner(String tableOwner) {
        this.tableOwner = tableOwner;
    }

    public String getUpdatable() {
        return updatable;
    }

    public void setUpdatable(String updatable) {
        this.updatable = updatable;
    }

    /**
     * A value of Y selects an explicit DEFAULT clause in buildGrammar; any other value is looked
     * up in the inherited generate mapping.
     */
    public String getHasDefault() {
        return hasDefault;
    }

    public void setHasDefault(String hasDefault) {
        this.hasDefault = hasDefault;
    }

    public String getColumnHeading() {
        return columnHeading;
    }

    public void setColumnHeading(String columnHeading) {
        this.columnHeading = columnHeading;
    }

    public Integer getStorage() {
        return storage;
    }

    public void setStorage(Integer storage) {
        this.storage = storage;
    }

    /**
     * Serves as the precision for DECFLOAT, DECIMAL and NUMERIC in place of the data length.
     */
    public Integer getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(Integer numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    /**
     * Drives the FOR BIT, SBCS or MIXED DATA suffix for CHARACTER and VARCHAR; a null value adds
     * none of them.
     */
    public Integer getCcsid() {
        return ccsid;
    }

    public void setCcsid(Integer ccsid) {
        this.ccsid = ccsid;
    }

    public Integer getInlineLength() {
        return inlineLength;
    }

    public void setInlineLength(Integer inlineLength) {
        this.inlineLength = inlineLength;
    }

    public Integer getCharacterMaximumLength() {
        return characterMaximumLength;
    }

    public void setCharacterMaximumLength(Integer characterMaximumLength) {
        this.characterMaximumLength = characterMaximumLength;
    }

    public Integer getCharacterOctetLength() {
        return characterOctetLength;
    }

    public void setCharacterOctetLength(Integer characterOctetLength) {
        this.characterOctetLength = characterOctetLength;
    }

    public Integer getNumericPrecisionRadix() {
        return numericPrecisionRadix;
    }

    public void setNumericPrecisionRadix(Integer numericPrecisionRadix) {
        this.numericPrecisionRadix = numericPrecisionRadix;
    }

    public Integer getDatetimePrecision() {
        return datetimePrecision;
    }

    public void setDatetimePrecision(Integer datetimePrecision) {
        this.datetimePrecision = datetimePrecision;
    }

    public String getColumnText() {
        return columnText;
    }

    public void setColumnText(String columnText) {
        this.columnText = columnText;
    }

    public String getSystemColumnName() {
        return systemColumnName;
    }

    public void setSystemColumnName(String systemColumnName) {
        this.systemColumnName = systemColumnName;
    }

    public String getSystemTableName() {
        return systemTableName;
    }

    public void setSystemTableName(String systemTableName) {
        this.systemTableName = systemTableName;
    }

    public String getSystemTableSchema() {
        return systemTableSchema;
    }

    public void setSystemTableSchema(String systemTableSchema) {
        this.systemTableSchema = systemTableSchema;
    }

    public String getUserDefinedTypeSchema() {
        return userDefinedTypeSchema;
    }

    public void setUserDefinedTypeSchema(String userDefinedTypeSchema) {
        this.userDefinedTypeSchema = userDefinedTypeSchema;
    }

    public String getUserDefinedTypeName() {
        return userDefinedTypeName;
    }

    public void setUserDefinedTypeName(String userDefinedTypeName) {
        this.userDefinedTypeName = userDefinedTypeName;
    }

    /**
     * When this is non-null and hasDefault is not Y, buildGrammar appends its buildIdentityGrammar
     * output.
     */
    public Db2IbmiSequence getIdentityExpr() {
        return identityExpr;
    }

    public void setIdentityExpr(Db2IbmiSequence identityExpr) {
        this.identityExpr = identityExpr;
    }

    public String getIdentityGeneration() {
        return identityGeneration;
    }

    public void setIdentityGeneration(String identityGeneration) {
        this.identityGeneration = identityGeneration;
    }

    /**
     * Any non-blank value makes buildGrammar throw UnsupportedGrammarException.
     */
    public String getColumnExpression() {
        return columnExpression;
    }

    public void setColumnExpression(String columnExpression) {
        this.columnExpression = columnExpression;
    }

    /**
     * Per-instance map from abbreviated type names to their full forms; types that are not listed
     * pass through unchanged. The anonymous subclass needs its own serialVersionUID.
     */
    private final Map<String, String> dataTypeMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 6568397954038341136L;

        {
            put("VARG", "VARGRAPHIC");
            put("VARBIN", "VARBINARY");
            put("TIMESTMP", "TIMESTAMP");
        }
    };

    /**
     * Returns the live map, so changes made through it affect later buildGrammar calls on this
     * column.
     */
    public Map<String, String> getDataTypeMapping() {
        return dataTypeMapping;
    }
}

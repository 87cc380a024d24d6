/*
 * Holds a DB2 LUW column's catalog attributes and turns them into a column definition fragment for
 * DDL. buildGrammar starts from the grammar column name and data type and adds a size suffix
 * chosen by type. It then appends clauses in a fixed order: INLINE LENGTH, NOT NULL, LOB logging
 * and compaction, DEFAULT, generation details, IMPLICITLY HIDDEN and COMPRESS SYSTEM DEFAULT.
 * Flags are matched as exact single-letter strings, so any other value adds nothing. An attached
 * Db2LuwSequence supplies the identity part of a generated column.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Column;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * DB2 LUW字段
 */
@Setter
@Getter
public class Db2LuwColumn extends AbstractDb2Column {

    /**
     * 数据类型schema
     */
    private String typeSchema;

    /**
     * 数据类型字符串单位
     */
    private String typeStringUnits;

    /**
     * 长度字符串单位
     */
    private Long stringUnitsLength;


    /**
     * 编码页
     */
    private int codePage = 1;

    /**
     * 排列schema
     */
    private String collationSchema;

    /**
     * 排列名称
     */
    private String collationName;

    /**
     * 日志记录
     */
    private String logged;

    /**
     * 压缩
     */
    private String compact;

    /**
     * 字段卡数
     */
    private long colCard;


    /**
     * 第二大的值
     */
    private String high2Key;

    /**
     * 第二小的值
     */
    private String low2Key;

    /**
     * 平均长度
     */
    private String avgColLen;

    /**
     * 键
     */
    private String keySeq;

    /**
     * partkey序列
     */
    private String partKeySeq;

    /**
     * 分位数据量
     */
    private String nQuantiles;

    /**
     * 最常见的频率
     */
    private String nMostFreq;

    /**
     * 空数量
     */
    private String numNulls;

    /**
     * 目标类型的schema
     */
    private String targetTypeSchema;

    /**
     * 目标类型名称
     */
    private String targetTypeName;

    /**
     * 作用域表schema
     */
    private String scopeTabSchema;

    /**
     * 作用域表名称
     */
    private String scopeTabName;

    /**
     * 源表schema
     */
    private String sourceTabSchema;

    /**
     * 源表名称
     */
    private String sourceTabName;

    /**
     * 特定属性
     */
    private String specialProps;

    /**
     * 内联长度
     */
    private Integer inlineLength;

    /**
     * 内联百分比
     */
    private Integer pctInlined;

    /**
     * ROW CHANGE子句
     */
    private String rowChangeTimestamp;

    /**
     * 生成
     */
    private String generated;

    /**
     * 文本
     */
    private String text;

    /**
     * 压缩
     */
    private String compress;

    /**
     * 每个页面的平均不同值
     */
    private String avgDistinctPerpage;

    /**
     * 每页平均差异比
     */
    private String pageVarianceRatio;

    /**
     * 字段子元素的个数
     */
    private String subCount;

    /**
     * 字段子分隔符的个数
     */
    private String subDelimLength;

    /**
     * 字段平均长度
     */
    private String avgColLenChar;

    /**
     * 默认值
     */
    private String implicitValue;

    /**
     * 安全性标记的名称
     */
    private String secLabelName;

    /**
     * 用于表示该列是不是时间期间的行起始字段
     */
    private String rowBegin;

    /**
     * 用于表示该列是不是时间期间的行结束字段
     */
    private String rowEnd;

    /**
     * 用于表示该列是不是时间期间的事务开始ID字段
     */
    private String transactionStartId;

    /**
     * 序列信息
     */
    private Db2LuwSequence identityExpr;

    public Db2LuwColumn(Db2LuwSchema schema) {
        super(schema);
    }


    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {


        // The data type drives every size decision below, so a missing one is rejected with
        // IllegalArgumentException before anything is built.
        String dataType = this.getDataType();
        if (dataType == null) {
            throw new IllegalArgumentException("The data type is null");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(this.getGrammarColumnName()).append(" ").append(dataType);

        Long length = this.getDataLength();
        Integer scale = this.getDataScale();
        // Matching is by exact, case-sensitive type name; any type not listed falls to the default
        // branch and gets the generic length handling.
        switch (dataType) {
            case "BLOB":
            case "CLOB":
            case "NCLOB":
            case "DBCLOB": {
                // A LOB size is printed only for a positive length, followed by the string units
                // when they are present. For example, CLOB with length 1024 and units U gives
                // CLOB(1024 U).
                String typeStringUnits = this.getTypeStringUnits();
                if (length != null && length > 0) {
                    sb.append("(").append(length);
                    if (StringUtils.isNotBlank(typeStringUnits)) {
                        sb.append(" ").append(typeStringUnits);
                    }
                    sb.append(")");
                }
                break;
            }
            case "TIME":
            case "DATE":
            case "BIGINT":
            case "BOOLEAN":
            case "SMALLINT":
            case "INTEGER":
            case "DOUBLE":
            case "REAL":
            case "XML":
                // These types take no size suffix.
                break;
            case "TIMESTAMP": {
                // Precision 6 is DB2's default and is left out. A scale of 3 gives TIMESTAMP(3),
                // and a null scale adds nothing.
                if (scale != null && scale != 6) {
                    sb.append("(").append(scale).append(")");
                }
                break;
            }
            case "NUMERIC":
            case "DECIMAL":
                // Precision needs a positive length, and the scale is added only when it is 0 or
                // more. For example, length 10 and scale 2 give DECIMAL(10,2), while scale -1
                // gives DECIMAL(10).
                if (length != null && length > 0) {
                    sb.append("(").append(length);
                    if (scale != null && scale > -1) {
                        sb.append(",").append(scale);
                    }
                    sb.append(")");
                }
                break;
            case "DECFLOAT":
                // A stored length of 8 bytes maps to precision 16 and a length of 16 bytes maps to
                // precision 34; any other length adds no suffix.
                if (length == 8) {
                    sb.append("(16)");
                } else if (length == 16) {
                    sb.append("(34)");
                }
                break;
            default: {
                String typeStringUnits = this.getTypeStringUnits();
                // Without string units the plain length is used. With units, the units-based
                // length is used instead, and the unit name is printed only when
                // DbType.DB2LUW_1050.isPriorFrom accepts this column's database type.
                if (StringUtils.isBlank(typeStringUnits)) {
                    if (length != null && length > 0) {
                        sb.append("(").append(length).append(")");
                    }
                } else {
                    Long ulength = this.getStringUnitsLength();
                    if (ulength != null && ulength > 0) {
                        sb.append("(");
                        sb.append(ulength);
                        if (DbType.DB2LUW_1050.isPriorFrom(this.getDbType())) {
                            sb.append(" ").append(typeStringUnits);
                        }
                        sb.append(")");
                    }
                }

                boolean isBitDataType = "CHARACTER".equals(dataType) || "CHAR".equals(dataType) || "VARCHAR".equals(dataType);
                // codePage starts at 1, so FOR BIT DATA is added only when a value of 0 has been
                // set on a CHAR, CHARACTER or VARCHAR column.
                if (this.getCodePage() == 0 && isBitDataType) {
                    sb.append(" FOR BIT DATA");
                }
            }

        }

        Integer inlineLength = this.getInlineLength();
        // A null or zero inline length adds nothing.
        if (inlineLength != null && inlineLength > 0) {
            sb.append(" INLINE LENGTH ").append(inlineLength);
        }

        // null
        if ("N".equals(this.getNullable())) {
            sb.append(" NOT NULL");
        }

        // The substring match covers BLOB, CLOB, NCLOB and DBCLOB. NOT LOGGED needs logged set to
        // N, and COMPACT needs compact set to Y.
        if (StringUtils.contains(dataType, "LOB")) {
            if ("N".equals(this.getLogged())) {
                sb.append(" NOT LOGGED");
            }
            if ("Y".equals(this.getCompact())) {
                sb.append(" COMPACT");
            }
        }

        //拼接默认值
        String columnDefault = this.getColumnDefault();
        if (columnDefault != null) {
            // A default containing -- would open an SQL line comment. The newline ends that
            // comment, so the clauses appended after it are not commented out.
            sb.append(" DEFAULT ").append(escapeColumnDefault(columnDefault));
            if (columnDefault.contains("--")) {
                sb.append("\n");
            }
        }


        String generated = this.getGenerated();
        // The text, identity, period and row-change clauses are considered only when a generation
        // mode is set. The mode's own fragment comes from safetyMapping with the generate mapping
        // and is written first.
        if (StringUtils.isNotBlank(generated)) {
            sb.append(safetyMapping(this.getGenerateMapping(), generated));

            String generateText = this.getText();
            if (StringUtils.isNotBlank(generateText)) {
                sb.append(" ").append(generateText);
            }

            if (this.getIdentityExpr() != null) {
                // The sequence builds its own identity fragment, which is appended right after any
                // generation text.
                sb.append(this.getIdentityExpr().buildIdentityGrammar());
            }

            if ("Y".equals(this.getRowBegin())) {
                sb.append(" AS ROW BEGIN");
            }
            if ("Y".equals(this.getRowEnd())) {
                sb.append(" AS ROW END");
            }
            if ("Y".equals(this.getTransactionStartId())) {
                sb.append(" AS TRANSACTION START ID");
            }
            if ("Y".equals(this.getRowChangeTimestamp())) {
                sb.append(" FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP");
            }
        }


        // 隐藏
        String hidden = this.getHidden();
        if ("I".equals(hidden)) {
            sb.append(" IMPLICITLY HIDDEN");
        }

        // 压缩
        if ("S".equals(this.getCompress())) {
            // Only S produces the system-default compression clause.
            sb.append(" COMPRESS SYSTEM DEFAULT");
        }

        return sb;
    }


    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        // Any other column type, null included, is rejected with UnmatchedObjectTypeException.
        if (!(other instanceof Db2LuwColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

}

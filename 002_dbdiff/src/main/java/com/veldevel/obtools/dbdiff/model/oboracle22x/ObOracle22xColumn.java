/*
 * Turns one column's metadata into its DDL fragment and diffs two columns of this dialect into
 * ALTER statements. buildGrammar builds the fragment in a fixed order: name, data type (through
 * appendDataType), INVISIBLE, inline check, default or virtual expression, then NOT NULL.
 * appendDataType rejects types the current dialect version cannot hold by throwing
 * UnsupportedGrammarException, and it logs byte-length rewrites through ChangeUtils. compareTo
 * calls buildGrammar on this column whenever any compared attribute differs, adds a COMMENT ON
 * COLUMN when the comments differ, and turns an unsupported type into a single unsupported entry.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.NumberUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleColumn;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObOracle22xColumn extends AbstractOracleColumn {

    /**
     * char(size)超过此长度会报错
     */
    private static final int MAX_CHAR_BYTE_LEN = 2000;

    /**
     * varchar2(size)超过此长度会报错
     */
    private static final int MAX_VARCHAR_BYTE_LEN = 32767;

    /**
     * Per-column sequence and trigger maps; this class only exposes them through the getters below
     * and never reads them itself.
     */
    private final Map<String, ObOracle22xSequence> sequenceMapping = new HashMap<>();

    private final Map<String, ObOracle22xTrigger> triggerMapping = new HashMap<>();

    public ObOracle22xColumn(ObOracle22xSchema schema) {
        super(schema);
    }

    /**
     * Returns a new builder, e.g. a non-null NUMBER with precision 10, scale 2 and default 0 gives
     * "<name> NUMBER(10,2) DEFAULT 0 NOT NULL". A null data type throws IllegalArgumentException,
     * and unsupported types throw UnsupportedGrammarException from appendDataType.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // 数据类型
        String dataType = this.getDataType();
        if (dataType == null) {
            throw new IllegalArgumentException("The data type is null");
        } else {
            // Empty interval precision is written as 0, so "INTERVAL DAY() TO SECOND(6)" becomes
            // "INTERVAL DAY(0) TO SECOND(6)".
            if (dataType.startsWith("INTERVAL DAY()")) {
                dataType = dataType.replace("INTERVAL DAY()", "INTERVAL DAY(0)");
            } else if (dataType.startsWith("INTERVAL YEAR()")) {
                dataType = dataType.replace("INTERVAL YEAR()", "INTERVAL YEAR(0)");
            }
        }
        //noinspection SpellCheckingInspection
        StringBuilder sb = new StringBuilder();
        String columnName = this.getGrammarColumnName();
        sb.append(columnName);

        DbType originDbType = super.getOriginDbType();
        // The type is left out only when all three hold: the column is virtual, the origin type is
        // known, and it equals OBORACLE_22. That case yields "<name> GENERATED ALWAYS AS...
        // VIRTUAL" with no type.
        if (!"YES".equals(this.getVirtualColumn()) || originDbType == null || !DbType.OBORACLE_22.getType().equals(originDbType.getType())) {
            this.appendDataType(columnName, dataType, sb);
        }

        if ("YES".equals(this.getHiddenColumn())) {
            sb.append(" INVISIBLE");
        }

        // Add inline check
        if (StringUtils.isNotBlank(this.getInlineCheckGrammar())) {
            sb.append(" ").append(this.getInlineCheckGrammar());
        }

        // default value / virtual column expression
        String columnDefault = this.getColumnDefault();
        if (columnDefault != null) {
            // For virtual columns the stored default holds the generation expression, not a
            // default value.
            if ("YES".equals(this.getVirtualColumn())) {
                sb.append(" GENERATED ALWAYS AS");

                sb.append(enclose(columnDefault)).append(" VIRTUAL");
            } else {
                // Trimming first keeps trailing whitespace from hiding a closing quote in the
                // check below.
                columnDefault = columnDefault.trim();

                if (originDbType != null && (DbType.OBORACLE_2272.getType().equals(originDbType.getType())) && (isCharType() || isVarcharType())) {  // 特别处理 2.2.72 的bug字段，有的末尾只有一个单引号
                    // Example: a default of 'abc becomes 'abc'. A lone "'" both starts and ends
                    // with a quote, so it is left unchanged.
                    if (columnDefault.startsWith("'") && !columnDefault.endsWith("'")) {
                        columnDefault = columnDefault + "'";
                    }
                }
                sb.append(" DEFAULT ").append(columnDefault);

                // "--" opens an SQL line comment, so the newline keeps the NOT NULL clause
                // appended next from becoming part of that comment.
                if (columnDefault.contains("--")) {
                    sb.append("\n");
                }
            }
        }

        // nullable
        if ("N".equals(this.getNullable()) || "NO".equals(this.getNullable())) {
            sb.append(" NOT NULL");
        }

        return sb;
    }

    /**
     * Appends " <type>" and then any length or precision suffix to the given builder, and returns
     * that same builder. dataType is non-null here because buildGrammar checks it first.
     */
    private StringBuilder appendDataType(String columnName, String dataType, StringBuilder sb) throws UnsupportedGrammarException {
        sb.append(" ").append(dataType);
        // For version-gated types, the column is rejected when getDbType().isPrior(threshold) is
        // true. The type text is already in sb at that point, but compareTo discards the builder
        // on the exception.
        switch (dataType) {
            case "XML":
            case "BFILE":
            case "BINARY":
                // These three types are rejected whatever the version.
                throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The column: " + columnName + " " + dataType + " is unsupported");
            case "XMLTYPE":
                if (this.getDbType().isPrior(DbType.OBORACLE_420)) {
                    throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The column: " + columnName + " " + dataType + " is unsupported");
                }
                break;
            case "ROWID":
            case "UROWID":
                // ROWID and UROWID must therefore pass both the OBORACLE_2270 and the
                // OBORACLE_2250 thresholds.
                if (this.getDbType().isPrior(DbType.OBORACLE_2270)) {
                    throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The column: " + columnName + " " + dataType + " is unsupported");
                }
                // falls through to the NCLOB version check
            case "NCLOB":
                if (this.getDbType().isPrior(DbType.OBORACLE_2250)) {
                    throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The column: " + columnName + " " + dataType + " is unsupported");
                }
                break;
            // These types are written bare; their precision, scale and length are not emitted.
            case "CLOB":
            case "BLOB":
            case "BINARY_FLOAT":
            case "BINARY_DOUBLE":
            case "DATE":
                break;
            case "JSON":
                if (this.getDbType().isPrior(DbType.OBORACLE_410)) {
                    throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The column: " + columnName + " " + dataType + " is unsupported");
                }
                break;
            case "FLOAT":
                Integer dataPrecision = this.getDataPrecision();
                // Precision null or 0 leaves plain "FLOAT".
                if ((dataPrecision != null) && (dataPrecision > 0)) {
                    sb.append("(").append(dataPrecision).append(")");
                }
                break;
            case "NUMBER":
                dataPrecision = this.getDataPrecision();
                Integer dataScale = this.getDataScale();
                // Examples: precision 10 and scale 2 give NUMBER(10,2); precision 10 with null
                // scale gives NUMBER(10); null precision with scale 0 gives NUMBER(*,0); both null
                // give plain NUMBER. A scale of -1 counts as absent.
                if ((dataPrecision != null) && (dataPrecision > 0)) {
                    sb.append("(").append(dataPrecision);
                    if ((dataScale != null) && (dataScale > -1)) {
                        sb.append(",").append(dataScale);
                    }
                    sb.append(")");
                } else if ((dataScale != null) && (dataScale > -1)) {
                    sb.append("(*,").append(dataScale).append(")");
                }
                break;
            default:
                // TIMESTAMP and INTERVAL types are written as the dataType string alone, with
                // nothing appended.
                if (dataType.startsWith("TIMESTAMP") || dataType.startsWith("INTERVAL")) {
                    break;
                }
                String charUsed = this.getCharUsed();
                Long originLength = this.getCharLength();
                if ("B".equals(charUsed)) {
                    // Holds the "before" half of the log text, e.g. "C1 VARCHAR2(100 BYTE) -> ".
                    // Each converting mode completes it with the new form. The last else branch
                    // keeps BYTE and logs nothing.
                    String changedInfo = columnName + " " + dataType + "(" + originLength + " BYTE) -> ";
                    if (Global.ByteUsedType.EXPAND_LEN_IF_BYTE_USED == super.getGlobal().getByteUsedType()) {
                        // 乘以1.5
                        Long charLength = Double.valueOf(Math.ceil(originLength * 1.5)).longValue();
                        // Rounded up: 100 gives 150 and 7 gives 11. Caps: CHAR 1500 gives 2250,
                        // capped to 2000; VARCHAR 25000 gives 37500, capped to 32767. Types for
                        // which neither isCharType nor isVarcharType holds keep the uncapped
                        // value.
                        if (this.isCharType()) {
                            charLength = (charLength >= MAX_CHAR_BYTE_LEN) ? MAX_CHAR_BYTE_LEN : charLength;
                        }
                        if (this.isVarcharType()) {
                            charLength = (charLength >= MAX_VARCHAR_BYTE_LEN) ? MAX_VARCHAR_BYTE_LEN : charLength;
                        }
                        sb.append("(").append(charLength).append(" BYTE)");

                        // 记录改变信息
                        ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                                changedInfo + columnName + " " + dataType + "(" + charLength + " BYTE)");
                    } else if (Global.ByteUsedType.FORCE_CHAR_IF_BYTE_USED == super.getGlobal().getByteUsedType()) {
                        // 使用固定字符数
                        String suffix = isUnicodeType() ? ")" : " CHAR)";
                        // For example, 100 BYTE becomes "(100 CHAR)" for most types, or "(100)"
                        // when isUnicodeType holds.
                        sb.append("(").append(originLength).append(suffix);

                        // 记录改变信息
                        ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                                changedInfo + columnName + " " + dataType + "(" + originLength + suffix);
                    } else if (Global.ByteUsedType.IGNORE_BYTE_IF_BYTE_USED == super.getGlobal().getByteUsedType()) {
                        // 忽略单位
                        sb.append("(").append(originLength).append(")");

                        // 记录改变信息
                        ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                                changedInfo + columnName + " " + dataType + "(" + originLength + ")");
                    } else {
                        // 不改变
                        sb.append("(").append(originLength).append(" BYTE)");
                    }
                } else if ("C".equals(charUsed)) {
                    // Character semantics use the same suffix rule as the FORCE mode: "(50 CHAR)",
                    // or "(50)" for unicode types.
                    sb.append("(").append(originLength).append(isUnicodeType() ? ")" : " CHAR)");
                } else {
                    // With no B/C marker, e.g. null, the data length is used, and only when
                    // positive: a length of 16 gives "(16)".
                    Long dataLength = this.getDataLength();
                    if ((dataLength != null) && (dataLength > 0)) {
                        sb.append("(").append(this.getDataLength()).append(")");
                    }
                }
        }
        return sb;
    }

    /**
     * A non-ObOracle22xColumn argument throws UnmatchedObjectTypeException. Otherwise the method
     * returns zero, one or two statements, each restating this column's side. A null data type
     * still raises IllegalArgumentException, because only UnsupportedGrammarException is caught.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        if (!(other instanceof ObOracle22xColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        List<ObjectDefine> objectDefines = new ArrayList<>();
        //noinspection ConstantConditions
        ObOracle22xColumn target = (ObOracle22xColumn) other;

        // data type
        boolean isDataTypeDiff = StringUtils.notEquals(this.getDataType(), target.getDataType());
        boolean isColumnNameDiff = StringUtils.notEquals(this.getColumnName(), target.getColumnName());
        boolean isDataPrecDiff = NumberUtils.notEquals(this.getDataPrecision(), target.getDataPrecision());
        boolean isDataScaleDiff = NumberUtils.notEquals(this.getDataScale(), target.getDataScale());
        boolean isCharUsedDiff = StringUtils.notEquals(this.getCharUsed(), target.getCharUsed());
        boolean isCharLengthDiff = NumberUtils.notEquals(this.getCharLength(), target.getCharLength());
        boolean isHiddenColumnDiff = StringUtils.notEquals(this.getHiddenColumn(), target.getHiddenColumn());
        boolean isNullableDiff = StringUtils.notEquals(this.getNullable(), target.getNullable());
        boolean isInlineCheckDiff = StringUtils.notEquals(this.getInlineCheckGrammar(), target.getInlineCheckGrammar());
        boolean isColumnDefaultDiff = StringUtils.notEquals(this.getColumnDefault(), target.getColumnDefault());
        boolean isVirtualColumnDiff = StringUtils.notEquals(this.getVirtualColumn(), target.getVirtualColumn());

        // Any one of the eleven differences produces one ALTER TABLE ... MODIFY carrying this
        // column's whole definition, not just the changed attribute. Comment changes are handled
        // separately.
        try {
            if (isDataTypeDiff
                    || isColumnNameDiff
                    || isDataPrecDiff
                    || isDataScaleDiff
                    || isCharUsedDiff
                    || isCharLengthDiff
                    || isHiddenColumnDiff
                    || isNullableDiff
                    || isInlineCheckDiff
                    || isColumnDefaultDiff
                    || isVirtualColumnDiff) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ").append(this.getSchemaObjectName());
                sb.append(" MODIFY ").append(this.buildGrammar()).append(";");

                objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), sb.toString()));
            }
            if (StringUtils.notEquals(this.getColumnComment(), target.getColumnComment())) {
                // escape single quotes inside the comment literal
                String columnComment = this.getColumnComment();
                // Doubling quotes keeps the literal intact: O'Brien becomes 'O''Brien'. A null
                // comment becomes ''.
                String escapedComment = columnComment == null ? "" : columnComment.replace("'", "''");
                StringBuilder sb = new StringBuilder();
                sb.append("COMMENT ON COLUMN ");
                sb.append(this.getSchemaObjectName()).append(".").append(this.getWrappedName());
                sb.append(" IS '").append(escapedComment).append("'").append(";");

                objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), sb.toString()));
            }
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            // buildGrammar is reached before the comment check, so on this path the result holds
            // only this one unsupported entry.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.TABLE
                    , this.getSimpleObjectName(), e.getMessage()));
        }
    }

    /**
     * Both getters return the field maps themselves, so callers fill them in place.
     */
    public Map<String, ObOracle22xSequence> getSequenceMapping() {
        return sequenceMapping;
    }

    public Map<String, ObOracle22xTrigger> getTriggerMapping() {
        return triggerMapping;
    }

}

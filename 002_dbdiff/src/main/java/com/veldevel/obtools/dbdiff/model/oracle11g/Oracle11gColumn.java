/*
 * Turns one Oracle column's dictionary attributes into column-definition text in a fixed order:
 * name; type with length, precision or scale; INVISIBLE; identity, virtual expression or default;
 * then NOT NULL. buildGrammar reads only inherited getters and DbType constants. It branches on
 * the column's db type and on the origin db type for two OceanBase-specific repairs.
 * Owner-qualified types skip all size handling. compareTo only checks the argument's class.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleColumn;

import java.util.List;

public class Oracle11gColumn extends AbstractOracleColumn {

    public Oracle11gColumn(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        String dataType = getDataType();
        // A null data type throws IllegalArgumentException; the string switch below could not run
        // on null anyway.
        if (dataType == null) {
            throw new IllegalArgumentException("DataType is null");
        }
        StringBuilder sb = new StringBuilder();
        // 列名
        sb.append(getGrammarColumnName()).append(" ");
        // 数据类型
        String dataTypeOwner = getDataTypeOwner();
        // A non-blank owner is written as owner.type, with both parts wrapped and no size suffix.
        if (StringUtils.isNotBlank(dataTypeOwner)) {
            sb.append(wrap(dataTypeOwner)).append(".").append(wrap(dataType));
        } else {
            // JSON is rejected with UnsupportedGrammarException only when getDbType() has the
            // ORACLE_21C type and DbType.ORACLE_21C.isSubsequent(getDbType()) is true.
            if (DbType.ORACLE_21C.getType().equals(getDbType().getType())) {
                if (DbType.ORACLE_21C.isSubsequent(getDbType())
                        && "JSON".equals(dataType)) {
                    throw new UnsupportedGrammarException(getSchemaObjectName(),
                                                          "The data type: " + "\"" + dataType + "\""
                                                                  + " is unsupported in " + getDbType());
                }
            }
            sb.append(dataType);
            switch (dataType) {
                // Types in this group take no size, so nothing follows the type name.
                case "DATE":
                case "ROWID":
                case "CLOB":
                case "BLOB":
                case "NCLOB":
                case "BINARY_FLOAT":
                case "BINARY_DOUBLE":
                case "JSON":
                    break;
                // Precision 126 gives FLOAT(126); a null or zero precision leaves plain FLOAT.
                case "FLOAT":
                    // FLOAT[(p)]
                    // 数据精度
                    Integer dataPrecision = getDataPrecision();
                    if (dataPrecision != null && dataPrecision > 0) {
                        sb.append("(").append(dataPrecision).append(")");
                    }
                    break;
                // With a positive precision: precision 10 and scale 2 give NUMBER(10,2), scale 0
                // or null gives NUMBER(10), and precision 5 with scale -2 gives NUMBER(5,-2).
                // Without precision: scale 0 gives NUMBER(*,0), while a null or negative scale
                // leaves plain NUMBER.
                case "NUMBER":
                    dataPrecision = getDataPrecision();
                    Integer dataScale = getDataScale();
                    if (dataPrecision != null && dataPrecision > 0) {
                        sb.append("(").append(dataPrecision);
                        if (dataScale != null && dataScale != 0) {
                            sb.append(",").append(dataScale);
                        }
                        sb.append(")");
                        break;
                    }
                    if (dataScale != null && dataScale > -1) {
                        sb.append("(*,").append(dataScale).append(")");
                    }
                    break;
                // National character types are sized by character length. Origin data from
                // OBORACLE_2220 with a blank CHAR_USED and a zero character length uses the data
                // length instead; for example, 20 gives NVARCHAR2(20).
                case "NCHAR":
                case "NVARCHAR2":
                    if (DbType.OBORACLE_2220.getType().equals(getOriginDbType().getType()) && StringUtils.isBlank(getCharUsed())
                            && getCharLength() == 0) {
                        // 兼容OceanBase 2.2.0版本
                        sb.append("(").append(getDataLength()).append(")");
                        break;
                    }
                    sb.append("(").append(getCharLength()).append(")");
                    break;
                // TIMESTAMP and INTERVAL types get nothing appended, so any precision must already
                // be in the type string. Other types use CHAR_USED first: B with length 50 gives
                // (50 BYTE) and C gives (50 CHAR). Otherwise a positive data length such as RAW
                // with 16 gives RAW(16), and a null or zero length adds nothing.
                default:
                    if (!dataType.startsWith("TIMESTAMP") && !dataType.startsWith("INTERVAL")) {
                        String charUsed = getCharUsed();
                        if ("B".equals(charUsed)) {
                            sb.append("(").append(getCharLength()).append(" BYTE)");
                            break;
                        } else if ("C".equals(charUsed)) {
                            sb.append("(").append(getCharLength()).append(" CHAR)");
                            break;
                        }
                        Long dataLength = getDataLength();
                        if (dataLength != null && dataLength > 0) {
                            sb.append("(").append(dataLength).append(")");
                        }
                    }
                    break;
            }
        }
        String hiddenColumn = getHiddenColumn();
        // INVISIBLE is added only for a hidden column, and only when
        // getDbType().isSubsequentFrom(ORACLE_12CR1) holds.
        if (getDbType().isSubsequentFrom(DbType.ORACLE_12CR1) && "YES".equals(hiddenColumn)) {
            sb.append(" INVISIBLE");
        }

        // An identity column writes GENERATED, its generation type and its optional identity
        // options, and its column default is never read.
        if ("YES".equals(getIdentityColumn())) {
            sb.append(" GENERATED ").append(getGenerationType());
            if (getIdentityExpr() != null) {
                sb.append(getIdentityExpr().buildIdentityGrammar());
            }
        } else {
            String columnDefault = getColumnDefault();
            if (columnDefault != null) {
                // A virtual column reuses the default text as its expression, written as GENERATED
                // ALWAYS AS, the enclosed expression, then VIRTUAL.
                if ("YES".equals(getVirtualColumn())) {
                    sb.append(" GENERATED ALWAYS AS");
                    sb.append(enclose(columnDefault)).append(" VIRTUAL");
                } else {
                    sb.append(" DEFAULT ");
                    if ("YES".equals(getDefaultOnNull())) {
                        sb.append("ON NULL ");
                    }
                    // 特殊处理
                    columnDefault = columnDefault.trim();
                    // For OBORACLE_2272 origin data, a char or varchar default that opens a quote
                    // but does not close it gets a closing quote, so 'abc becomes 'abc'.
                    if (DbType.OBORACLE_2272.getType().equals(getOriginDbType().getType())
                            && (isCharType() || isVarcharType()) && columnDefault.startsWith("'")
                            && !columnDefault.endsWith("'")) {
                        columnDefault = columnDefault + "'";
                    }
                    sb.append(columnDefault);
                    // 默认值后跟注释导致列定义语句缺少必要的分隔符(Default \n)
                    if (columnDefault.contains("--")) {
                        // For example, a default of 0 -- zero yields DEFAULT 0 -- zero and a
                        // newline, so the NOT NULL that follows starts on a new line outside the
                        // comment.
                        sb.append("\n");
                    }
                }
            }
        }
        // 非空约束
        if ("N".equals(getNullable())) {
            sb.append(" NOT NULL");
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn raw) {
        // Any argument that is not an Oracle11gColumn, null included, raises
        // UnmatchedObjectTypeException.
        if (!(raw instanceof Oracle11gColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}

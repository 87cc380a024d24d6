package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwColumn;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Conversion(sourceDbType = DbType.OBMYSQL_3X, targetDbType = DbType.DB2LUW_1050)
public class ObMySql14xDb2LuwColumnConverter extends AbstractRuleBasedConverter<ObMySql14xColumn, Db2LuwColumn> {

    /**
     * A datetime precision equal to this value is left out of the type text, so TIMESTAMP(6) is
     * written as plain TIMESTAMP.
     */
    public static final int DEFAULT_TIMESTAMP_SCALE = 6;
    /**
     * Types not listed here, and not handled by a case below, keep their source name unchanged.
     */
    protected static final Map<String, String> DATA_TYPES_MAPPING = new HashMap<>();
    protected static final Map<String, String> DEFAULT_MAPPING = new HashMap<>();
    protected static final Set<String> NOT_SUPPORT_DATA_TYPE = new HashSet<>();
    private static final int FOR_BIT_DATA_FLAG = 0;

    static {
        DATA_TYPES_MAPPING.put("INT", "INTEGER");
        DATA_TYPES_MAPPING.put("TINYINT", "SMALLINT");
        DATA_TYPES_MAPPING.put("MEDIUMINT", "BIGINT");
        DATA_TYPES_MAPPING.put("REAL", "DOUBLE");
        DATA_TYPES_MAPPING.put("FLOAT", "DOUBLE");
        DATA_TYPES_MAPPING.put("TINYBLOB", "BLOB");
        DATA_TYPES_MAPPING.put("MEDIUMBLOB", "BLOB");
        DATA_TYPES_MAPPING.put("LONGBLOB", "BLOB");
        DATA_TYPES_MAPPING.put("TEXT", "CLOB");
        DATA_TYPES_MAPPING.put("TINYTEXT", "CLOB");
        DATA_TYPES_MAPPING.put("MEDIUMTEXT", "CLOB");
        DATA_TYPES_MAPPING.put("LONGTEXT", "CLOB");
        DATA_TYPES_MAPPING.put("YEAR", "INTEGER");
        DATA_TYPES_MAPPING.put("JSON", "CLOB");

        // Lookup is an exact string match, so each spelling of the keyword needs its own entry.
        DEFAULT_MAPPING.put("current_timestamp", "CURRENT TIMESTAMP");
        DEFAULT_MAPPING.put("CURRENT_TIMESTAMP", "CURRENT TIMESTAMP");

        // These types make the conversion throw instead of producing a column.
        NOT_SUPPORT_DATA_TYPE.add("ENUM");
        NOT_SUPPORT_DATA_TYPE.add("SET");
    }

    public ObMySql14xDb2LuwColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    @SneakyThrows
    @SuppressWarnings("magicnumber")
    public Db2LuwColumn convertByRule(ObMySql14xColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        Db2LuwSchema schema = new Db2LuwSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        Db2LuwColumn column = new Db2LuwColumn(schema);
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setColumnComment(source.getColumnComment());
        column.setOrdinalPosition(source.getOrdinalPosition());
        String dataType = source.getDataType().toUpperCase(Locale.ROOT);
        String columnType = source.getColumnType();
        Integer dataPrecision = source.getNumericPrecision();
        Integer dataScale = source.getNumericScale();
        Long dataLength = source.getCharacterMaximumLength();
        String objectName = column.getSchemaObjectName();
        StringBuilder sb = new StringBuilder();
        switch (dataType) {
            case "DECIMAL":
            case "NUMERIC": {
                sb.append(dataType);
                Integer originDataLength = dataPrecision;
                Integer originDataScale = dataScale;
                // A precision of -1 means none was declared and becomes 10. Precision is capped at
                // 31 and negative scale is raised to 0. For example, DECIMAL(40,5) becomes
                // DECIMAL(31,5).
                dataPrecision = Math.min(31, dataPrecision == -1 ? 10 : dataPrecision);
                dataScale = Math.max(0, dataScale);
                // Scale may not exceed precision, so precision is raised to the scale, still
                // capped at 31. For example, (5,8) becomes (8,8) and (10,40) becomes (31,31).
                if (dataScale > dataPrecision) {
                    dataPrecision = Math.min(31, dataScale);
                    dataScale = Math.min(dataPrecision, dataScale);
                }
                // Parentheses are written only if the source declared a precision or a nonzero
                // scale. The test uses the original values, not the adjusted ones. A scale of 0 is
                // omitted, giving DECIMAL(12).
                if (originDataLength > 0 || originDataScale != 0) {
                    sb.append("(").append(dataPrecision);
                    if (dataScale != 0) {
                        sb.append(",").append(dataScale);
                    }
                    sb.append(")");
                }
                break;
            }
            case "DATETIME":
            case "TIMESTAMP": {
                dataType = "TIMESTAMP";
                sb.append(dataType);
                Integer dateTimePrecision = source.getDateTimePrecision();
                if (dateTimePrecision != null) {
                    // A precision of 0 or less is treated as 6, so it ends up printed as plain
                    // TIMESTAMP.
                    if (dateTimePrecision <= 0) {
                        dateTimePrecision = DEFAULT_TIMESTAMP_SCALE;
                    }
                    dataScale = dateTimePrecision;
                    if (dataScale != DEFAULT_TIMESTAMP_SCALE) {
                        sb.append("(").append(dataScale).append(")");
                    }
                }
                break;
            }
            case "CHAR":
            case "VARCHAR": {
                if ("VARCHAR".equals(dataType)) {
                    // VARCHAR length is at least 1. The string-units length below keeps this value
                    // even when the type is widened afterwards.
                    dataLength = Math.max(dataLength, 1L);
                }
                column.setStringUnitsLength(dataLength);
                // CHAR longer than 63 is widened to VARCHAR, and VARCHAR longer than 8168 is
                // widened to CLOB. The declared length is kept, so CHAR(100) becomes VARCHAR(100).
                if ("CHAR".equals(dataType) && dataLength > 63L) {
                    dataType = "VARCHAR";
                } else if ("VARCHAR".equals(dataType) && dataLength > 8168L) {
                    dataType = "CLOB";
                }
                sb.append(dataType).append("(").append(dataLength);
                // The CODEUNITS32 unit is added to both the column model and the type text only
                // for target versions matching this check.
                if (DbType.DB2LUW_1050.isPriorFrom(dbType)) {
                    column.setTypeStringUnits("CODEUNITS32");
                    sb.append(" CODEUNITS32");
                }
                sb.append(")");
                break;
            }
            case "BINARY": {
                // On these target versions binary data is stored as character data FOR BIT DATA
                // with code page 0. Lengths below 255 use CHAR, others use VARCHAR.
                if (DbType.DB2LUW_1110.isSubsequent(dbType)) {
                    if (dataLength < 255L) {
                        dataType = "CHAR";
                    } else {
                        dataType = "VARCHAR";
                    }
                    column.setCodePage(0);
                    sb.append(dataType).append("(").append(dataLength).append(") FOR BIT DATA");
                } else {
                    // On other targets BINARY is kept up to 255, and longer values use VARBINARY.
                    if (dataLength > 255L) {
                        dataType = "VARBINARY";
                    }
                    sb.append(dataType).append("(").append(dataLength).append(")");
                }
                break;
            }
            case "VARBINARY":
                if (DbType.DB2LUW_1110.isSubsequent(dbType)) {
                    dataType = "VARCHAR";
                    column.setCodePage(0);
                    sb.append("VARCHAR").append("(").append(dataLength).append(") FOR BIT DATA");
                } else {
                    sb.append("VARBINARY").append("(").append(dataLength).append(")");
                }
                if (dataLength > 32672L) {
                    dataType = "BLOB";
                    sb.append("BLOB").append("(").append(dataLength).append(")");
                }
                break;
            case "BIT": {
                // The bit count is rounded up to whole bytes. For example, BIT(10) needs 2 bytes
                // and BIT(1) needs 1.
                dataLength = (long) Math.ceil(dataPrecision / 8.0);
                if (DbType.DB2LUW_1110.isSubsequent(dbType)) {
                    dataType = "CHAR";
                    column.setCodePage(0);
                    sb.append(dataType).append("(").append(dataLength).append(") FOR BIT DATA");
                } else {
                    dataType = "BINARY";
                    sb.append(dataType).append("(").append(dataLength).append(")");
                }
                break;
            }
            default:
                if (NOT_SUPPORT_DATA_TYPE.contains(dataType)) {
                    throw new UnsupportedGrammarException(objectName,
                            "The data type: \"" + dataType + "\" is unsupported in " + dbType);
                }
                dataType = DATA_TYPES_MAPPING.getOrDefault(dataType, dataType);
                sb.append(dataType);
                break;
        }
        column.setDataType(dataType);
        // Numeric types record their precision as the data length. All other types record the
        // character length.
        if (JdbcType.isNumericType(dataType)) {
            column.setDataLength(dataPrecision.longValue());
        } else {
            column.setDataLength(dataLength);
        }
        column.setDataScale(dataScale);
        // Only the exact value "YES" makes the column nullable. Anything else maps to "N".
        column.setNullable(source.getNullable().equals("YES") ? "Y" : "N");
        column.setColumnComment(source.getColumnComment());

        // Runs after setDataType, because the default handling checks the converted type for BLOB.
        resolveDefaultClause(source, column);

        // 序列没法提前解析，这里仅记录告警就好
        StringBuilder extraInfo = new StringBuilder();
        if ("auto_increment".equalsIgnoreCase(source.getExtra())) {
            extraInfo.append("-- CREATE SEQUENCE xxx START WITH 1 INCREMENT BY 1 ... for ").append(objectName);
        }
        // The notice is logged only when the rebuilt type text differs from column_type, ignoring
        // case. The sequence hint is attached only for auto_increment columns.
        if (!columnType.equalsIgnoreCase(sb.toString())) {
            String detailInfo = source.getWrappedName() + " " + columnType + " -> " + sb.toString();
            if (StringUtils.isBlank(extraInfo)) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT, detailInfo);
            } else {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT, detailInfo, extraInfo.toString());
            }
        }
        return column;
    }

    /**
     * A generation expression takes priority. If one is present, any column default is ignored.
     */
    protected void resolveDefaultClause(ObMySql14xColumn source, Db2LuwColumn column) {
        DbType originDbType = source.getOriginDbType();
        boolean isObMySql = DbType.OBMYSQL_14.getType().equals(originDbType.getType());
        // Origin OB MySQL versions before 2250 only get a notice that a generated clause may be
        // lost. Processing still continues.
        if (isObMySql && originDbType.isPrior(DbType.OBMYSQL_2250)) {
            ChangeUtils.info(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    source.getColumnName() + " GENERATED ALWAYS AS ... maybe lost OBMYSQL v2250-");
        }
        String expr = source.getGenerationExpression();
        if (StringUtils.isNotBlank(expr)) {
            expr = expr.trim();
            // One outer pair of parentheses is removed so the wrapper does not double it. For
            // example, "(a+b)" becomes "AS (a+b)". Backtick identifiers are rewritten with double
            // quotes.
            if (expr.startsWith("(") && expr.endsWith(")")) {
                expr = expr.substring(1, expr.length() - 1);
            }
            expr = expr.replaceAll("[`]", "\"");
            column.setGenerated("A");
            column.setText("AS (" + expr + ")");
        } else {
            String columnDefault = source.getColumnDefault();
            if (null == columnDefault) {
                return;
            }
            String dataType = source.getDataType();
            // A BIT default is kept only when the origin is OB MySQL later than 211. Otherwise it
            // is reported as dropped and the column keeps no default. A kept value still goes
            // through the quoting steps below.
            if ("BIT".equalsIgnoreCase(dataType)) {
                if (!isObMySql || !originDbType.isSubsequent(DbType.OBMYSQL_211)) {
                    ChangeUtils.info(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                            source.getColumnName() + " BIT DEFAULT b'" + columnDefault + "' -> NULL");
                    return;
                } else {
                    column.setColumnDefault(columnDefault);
                }
            }

            // This checks the converted type, so it also applies to TINYBLOB, MEDIUMBLOB and
            // LONGBLOB sources. A quoted literal is wrapped as BLOB('...').
            if ("BLOB".equals(column.getDataType())) {
                // BLOB(x'e4bdba')
                if (columnDefault.startsWith("'") && columnDefault.endsWith("'")) {
                    columnDefault = "BLOB(" + columnDefault + ")";
                }
            } else if (DEFAULT_MAPPING.containsKey(columnDefault)) {
                // CURRENT_TIMESTAMP
                columnDefault = DEFAULT_MAPPING.get(columnDefault);
            } else if (!columnDefault.startsWith("'") && !columnDefault.endsWith("'")) {
                // quote values that carry no quote at either end
                columnDefault = "'" + columnDefault + "'";
            }
            column.setColumnDefault(columnDefault);
        }
    }

}

/*
 * Converts one DB2 LUW column description into an ObMySql14xColumn and records each altered or
 * dropped detail through ChangeUtils. convertByRule first builds a fresh target schema and copies
 * the identity fields. It then maps the data type through DATA_TYPES_MAPPING, a code-page check
 * and a per-type switch that builds the full column type text. Nullability is copied next,
 * followed by either the generated-column text or the default value, never both. Defaults are
 * filtered against UNSUPPORTED_DEFAULTS and rewritten through DEFAULT_MAPPING, while hidden and
 * compressed settings are only logged as discarded.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.luw;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.constants.SqlConst;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwColumn;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSequence;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Declares this converter for the DB2LUW_1050 to OBMYSQL_14 pair.
 */
@Conversion(sourceDbType = DbType.DB2LUW_1050, targetDbType = DbType.OBMYSQL_14)
public class Db2LuwObMySql14xColumnConverter extends AbstractRuleBasedConverter<Db2LuwColumn, ObMySql14xColumn> {

    /**
     * DB2 type names spelled differently in the target; a hit here alone marks the column as
     * changed, e.g. GRAPHIC becomes CHAR before the switch below sees it.
     */
    protected static final Map<String, String> DATA_TYPES_MAPPING = new HashMap<>();
    /**
     * Default expressions that are dropped and logged instead of copied. They are compared after
     * one pair of surrounding single quotes has been removed.
     */
    protected static final Set<String> UNSUPPORTED_DEFAULTS = new HashSet<>();
    /**
     * Default rewrites applied after the unsupported check: CURRENT TIMESTAMP becomes
     * CURRENT_TIMESTAMP, and any other value passes through unchanged.
     */
    protected static final Map<String, String> DEFAULT_MAPPING = new HashMap<>();

    static {
        DATA_TYPES_MAPPING.put("CHARACTER", "CHAR");
        DATA_TYPES_MAPPING.put("NCHAR", "VARCHAR");
        DATA_TYPES_MAPPING.put("NVARCHAR", "VARCHAR");
        DATA_TYPES_MAPPING.put("GRAPHIC", "CHAR");
        DATA_TYPES_MAPPING.put("VARGRAPHIC", "VARCHAR");
        DATA_TYPES_MAPPING.put("LONG VARCHAR", "LONGTEXT");
        DATA_TYPES_MAPPING.put("XML", "LONGTEXT");
        DATA_TYPES_MAPPING.put("REAL", "DOUBLE");
    }

    static {
        UNSUPPORTED_DEFAULTS.add("USER");
        UNSUPPORTED_DEFAULTS.add("CURRENT_TIME");
        UNSUPPORTED_DEFAULTS.add("CURRENT DATE");
        UNSUPPORTED_DEFAULTS.add("CURRENT TIME");
        UNSUPPORTED_DEFAULTS.add("SYSTEM_USER");
        UNSUPPORTED_DEFAULTS.add("CURRENT_USER");
        UNSUPPORTED_DEFAULTS.add("SESSION_USER");
        UNSUPPORTED_DEFAULTS.add("CURRENT SCHEMA");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_CLOB\"()");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_BLOB\"()");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_NCLOB\"()");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_DBCLOB\"()");
        UNSUPPORTED_DEFAULTS.add("CURRENT SQLID");
    }

    static {
        DEFAULT_MAPPING.put("CURRENT TIMESTAMP", "CURRENT_TIMESTAMP");
    }

    public Db2LuwObMySql14xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @SneakyThrows
    @Override
    public ObMySql14xColumn convertByRule(Db2LuwColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // Each call builds its own target schema from the source's global settings, db type and
        // schema name, and carries over the origin db type.
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        ObMySql14xColumn column = new ObMySql14xColumn(schema);
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setColumnComment(source.getColumnComment());
        column.setOrdinalPosition(source.getOrdinalPosition());

        // Qualified name used as the object key for every change record this method logs.
        String objectName = column.getSchemaObjectName();

        int codePage = source.getCodePage();
        String dataType = source.getDataType();
        String originDataType = dataType;
        // changed starts true only for renamed types; the code-page and switch branches below may
        // also set it, and it decides whether a CONVERT record is written.
        boolean changed = DATA_TYPES_MAPPING.containsKey(dataType);
        dataType = DATA_TYPES_MAPPING.getOrDefault(dataType, dataType);
        StringBuilder sb = new StringBuilder();
        Long dataLength = source.getDataLength();
        Integer scale = source.getDataScale();
        // With code page 0, CHAR and VARCHAR (including those mapped from GRAPHIC, NCHAR and the
        // like) are written as BINARY and VARBINARY. dataType keeps CHAR or VARCHAR, so the switch
        // still reaches the default branch and appends the length, giving e.g. BINARY(16).
        if (codePage == 0 && "CHAR".equals(dataType)) {
            changed = true;
            sb.append("BINARY");
        } else if (codePage == 0 && "VARCHAR".equals(dataType)) {
            changed = true;
            sb.append("VARBINARY");
        } else {
            sb.append(dataType);
        }
        // The switch tests the mapped name, not the text in sb, and either appends a suffix or
        // replaces sb entirely.
        switch (dataType) {
            case "DECIMAL": {
                sb.append("(").append(dataLength);
                // A null or negative scale gives DECIMAL(p) only, and a scale above 30 is capped,
                // so a scale of 40 is written as 30.
                if (scale != null && scale > -1) {
                    sb.append(",").append(Math.min(scale, 30));
                }
                sb.append(")");
                break;
            }
            // These types take no length or precision suffix.
            case "TIME":
            case "DATE":
            case "FLOAT":
            case "BIGINT":
            case "DOUBLE":
            case "INTEGER":
            case "BOOLEAN":
            case "SMALLINT":
            case "LONGTEXT":
                break;
            case "TIMESTAMP":
                // Fractional seconds are capped at 6: scale 9 gives TIMESTAMP(6), scale 3 gives
                // TIMESTAMP(3), and scale 0 or null leaves plain TIMESTAMP.
                if (scale != null) {
                    if (scale > 0 && scale <= 6) {
                        sb.append("(").append(scale).append(")");
                    } else if (scale > 6) {
                        sb.append("(6)");
                    }
                }
                break;
            case "CLOB":
            case "NCLOB":
            case "DBCLOB":
            case "LONG VARGRAPHIC":
                // Large character objects are re-chosen by declared length, discarding the text
                // built so far. The bounds are tested in order, so the first one that fits picks
                // TINYTEXT, TEXT, MEDIUMTEXT or LONGTEXT.
                sb.setLength(0);
                if (dataLength < SqlConst.DEF_256B) {
                    dataType = "TINYTEXT";
                } else if (dataLength < SqlConst.DEF_64KB) {
                    dataType = "TEXT";
                } else if (dataLength <= 16777215) {
                    dataType = "MEDIUMTEXT";
                } else if (dataLength <= 4294967295L) {
                    dataType = "LONGTEXT";
                }
                sb.append(dataType);
                changed = true;
                break;
            // BLOB uses the same ordered bounds as the character objects, picking the matching
            // BLOB size.
            case "BLOB":
                sb.setLength(0);
                if (dataLength < SqlConst.DEF_256B) {
                    dataType = "TINYBLOB";
                } else if (dataLength < SqlConst.DEF_64KB) {
                    dataType = "BLOB";
                } else if (dataLength <= 16777215) {
                    dataType = "MEDIUMBLOB";
                } else if (dataLength <= 4294967295L) {
                    dataType = "LONGBLOB";
                }
                sb.append(dataType);
                changed = true;
                break;
            // DECFLOAT always becomes NUMERIC(65,30), ignoring the source length and scale.
            case "DECFLOAT":
                dataType = "NUMERIC";
                sb.setLength(0);
                sb.append("NUMERIC(65,30)");
                changed = true;
                break;
            default:
                // Without a string-units setting the declared data length is used; with one, the
                // units length is used instead. A VARCHAR with units length 10 therefore gives
                // VARCHAR(10) whatever its data length, and a non-positive or null length adds no
                // suffix.
                if (StringUtils.isBlank(source.getTypeStringUnits())) {
                    if (dataLength > 0) {
                        sb.append("(").append(dataLength).append(")");
                    }
                } else {
                    Long unitsLength = source.getStringUnitsLength();
                    if (unitsLength != null && unitsLength > 0) {
                        sb.append("(").append(unitsLength).append(")");
                    }
                }
        }

        // dataType holds the base name, after any CLOB, BLOB or DECFLOAT rewrite, and columnType
        // holds the full text; with code page 0 they differ, e.g. CHAR versus BINARY(16).
        column.setDataType(dataType);
        column.setColumnType(sb.toString());

        // The log puts the original DB2 type beside the final column type, e.g. NAME GRAPHIC ->
        // NAME CHAR(10).
        if (changed) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                column.getColumnName() + " " + originDataType + " -> " + column.getColumnName() + " " + sb.toString());
        }

        // Only the exact value Y means nullable; anything else, including null, yields NO.
        boolean isNullable = "Y".equals(source.getNullable());

        if (!isNullable) {
            column.setNullable("NO");
        } else {
            column.setNullable("YES");
        }

        String generated = source.getGenerated();
        // A non-blank generated flag sends the column down this path, so its default value is
        // never read.
        if (StringUtils.isNotBlank(generated)) {
            // 生成列
            String generateText = source.getText();
            if (StringUtils.isNotBlank(generateText)) {
                // Strips one AS ( ... ) wrapper and swaps double quotes for backticks: AS ("A" +
                // 1) becomes `A` + 1.
                if (generateText.startsWith("AS (") && generateText.endsWith(")")) {
                    generateText = generateText.substring(4, generateText.length() - 1);
                }
                column.setGenerationExpression(generateText.replace('"', '`'));
            }

            // An identity column cannot be converted, so the whole column conversion fails here,
            // even though the generation expression was already set on the column being built.
            Db2LuwSequence expr = source.getIdentityExpr();
            if (expr != null) {
                throw new UnsupportedGrammarException(source.getOriginSchemaObjectName(),
                    "The identity expression is unsupported");
            }

            // Row-begin, row-end, transaction-start-id and row-change-timestamp settings have no
            // target form and are only logged as discarded.
            if ("Y".equals(source.getRowBegin())) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD, column.getColumnName() + " AS ROW BEGIN -> [NULL]");
            }
            if ("Y".equals(source.getRowEnd())) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD, column.getColumnName() + " AS ROW END -> [NULL]");
            }
            if ("Y".equals(source.getTransactionStartId())) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD, column.getColumnName() + " AS TRANSACTION START ID -> [NULL]");
            }
            if ("Y".equals(source.getRowChangeTimestamp())) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD, column.getColumnName() + " FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP -> [NULL]");
            }
        } else {
            String columnDefault = source.getColumnDefault();
            // No default is emitted when the default is missing, or when it is NULL on a nullable
            // column. A NOT NULL column whose default is the text NULL continues below.
            boolean isNullDefault = (columnDefault == null) || (isNullable && "NULL".equals(columnDefault));
            if (!isNullDefault) {
                // Removes one pair of surrounding single quotes, so 'abc' becomes abc. The length
                // check keeps a lone quote from reaching substring(1, 0), which would throw.
                if (columnDefault.startsWith("'") && columnDefault.endsWith("'") && columnDefault.length() > 1) {
                    columnDefault = columnDefault.substring(1, columnDefault.length() - 1);
                }
                // 移除不支持的缺省值
                if (UNSUPPORTED_DEFAULTS.contains(columnDefault) || JdbcType.isNoDefaultValueType(dataType)) {
                    // Listed expressions, and types that JdbcType reports as taking no default,
                    // lose their default; the log shows the value after quote stripping.
                    ChangeUtils.info(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD, column.getWrappedName() + " DEFAULT " + columnDefault + " -> [NULL]");
                } else {
                    // BOOLEAN defaults become 0 for false in any letter case and 1 for every other
                    // value, including TRUE or 1.
                    if ("BOOLEAN".equals(dataType)) {
                        columnDefault = "false".equalsIgnoreCase(columnDefault) ? "0" : "1";
                    }
                    column.setColumnDefault(DEFAULT_MAPPING.getOrDefault(columnDefault, columnDefault));
                }
            }
        }

        // Implicitly hidden columns (I), and system-default compression (S, below), are converted
        // as ordinary columns and only logged as discarded.
        if ("I".equals(source.getHidden())) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                column.getColumnName() + " IMPLICITLY HIDDEN -> [NULL]");
        }

        if ("S".equals(source.getCompress())) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                column.getColumnName() + " COMPRESS SYSTEM DEFAULT -> [NULL]");
        }

        return column;
    }
}

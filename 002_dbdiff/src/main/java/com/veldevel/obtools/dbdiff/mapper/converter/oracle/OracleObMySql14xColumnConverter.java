/*
 * Converts one Oracle 11g column description into an OceanBase MySQL-mode column model. A single
 * call to convertByRule builds a fresh schema and column, then sets the column type in two steps:
 * a switch builds a length or precision suffix in a buffer, then the type name is renamed through
 * the static type table or given a special form for TIMESTAMP and INTERVAL types. It then
 * translates the default or generation expression, nullability, and the hidden and identity flags.
 * Rewrites and dropped features are recorded through ChangeUtils. The three static tables are
 * filled once when the class loads and are only read afterwards.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oracle;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @see Oracle11gColumn
 * @see ObMySql14xColumn
 */
@Conversion(sourceDbType = DbType.ORACLE_11GR2, targetDbType = DbType.OBMYSQL_14)
public class OracleObMySql14xColumnConverter extends AbstractRuleBasedConverter<Oracle11gColumn, ObMySql14xColumn> {

    /**
     * Maps an Oracle type name to the target type name; types absent here keep their own name, and
     * only types present here are reported as conversions.
     */
    private static final Map<String, String> COLUMN_TYPE_MAPPING = new HashMap<>();
    /**
     * Keys are matched exactly against the trimmed default text, so upper and lower case spellings
     * are both listed; a mixed-case spelling such as Sysdate is left unchanged.
     */
    private static final Map<String, String> BUILTIN_FUNC_MAPPING = new HashMap<>();
    /**
     * A default that matches one of these exactly is dropped to null with a warning instead of
     * being copied.
     */
    private static final Set<String> NOT_SUPPORT_BUILTIN_FUNC = new HashSet<>();

    static {
        COLUMN_TYPE_MAPPING.put("VARCHAR2", "VARCHAR");
        COLUMN_TYPE_MAPPING.put("NVARCHAR2", "VARCHAR");
        COLUMN_TYPE_MAPPING.put("NUMBER", "NUMERIC");
        COLUMN_TYPE_MAPPING.put("LONG", "LONGTEXT");
        COLUMN_TYPE_MAPPING.put("RAW", "VARBINARY");
        COLUMN_TYPE_MAPPING.put("CLOB", "LONGTEXT");
        COLUMN_TYPE_MAPPING.put("NCLOB", "LONGTEXT");
        COLUMN_TYPE_MAPPING.put("BLOB", "LONGBLOB");
        COLUMN_TYPE_MAPPING.put("FLOAT", "DOUBLE");
        COLUMN_TYPE_MAPPING.put("BINARY_FLOAT", "DOUBLE");
        COLUMN_TYPE_MAPPING.put("BINARY_DOUBLE", "DOUBLE");
        COLUMN_TYPE_MAPPING.put("DATE", "DATETIME");
        COLUMN_TYPE_MAPPING.put("BFILE", "BLOB");
        COLUMN_TYPE_MAPPING.put("LONG RAW", "LONGBLOB");

        BUILTIN_FUNC_MAPPING.put("SYSDATE", "CURRENT_TIMESTAMP");
        BUILTIN_FUNC_MAPPING.put("sysdate", "CURRENT_TIMESTAMP");
        BUILTIN_FUNC_MAPPING.put("CURRENT_DATE", "CURRENT_TIMESTAMP");
        BUILTIN_FUNC_MAPPING.put("current_date", "CURRENT_TIMESTAMP");
        BUILTIN_FUNC_MAPPING.put("systimestamp", "CURRENT_TIMESTAMP");
        BUILTIN_FUNC_MAPPING.put("SYSTIMESTAMP", "CURRENT_TIMESTAMP");

        NOT_SUPPORT_BUILTIN_FUNC.add("SYS_GUID()");
        NOT_SUPPORT_BUILTIN_FUNC.add("sys_guid()");
    }

    public OracleObMySql14xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xColumn convertByRule(Oracle11gColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // Each converted column gets its own new schema object carrying the source's global
        // settings, database type and origin type; the origin type later decides the hidden and
        // identity handling.
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xColumn target = new ObMySql14xColumn(schema);
        target.setObjectName(source.getObjectName());
        target.setColumnName(source.getColumnName());
        // This qualified name is the object in every change record this method writes.
        String objectName = target.getSchemaObjectName();

        // data type & data length
        // oracle ROWID
        String dataType = source.getDataType();
        // Kept because dataType is overwritten below, while the original name is still needed for
        // logging, the mapping checks and the INTERVAL default test.
        String originDataType = dataType;
        StringBuilder sb = new StringBuilder();
        // Fills sb with the size suffix only; the type name itself is rewritten after the switch.
        switch (dataType) {
            case "DATE":
            case "ROWID":
            case "CLOB":
            case "BLOB":
            case "NCLOB":
            case "FLOAT":
            case "BINARY_FLOAT":
            // These types take no suffix, so DATE becomes plain DATETIME and CLOB becomes plain
            // LONGTEXT.
            case "BINARY_DOUBLE": {
                break;
            }
            case "NUMBER": {
                Integer dataPrecision = source.getDataPrecision();
                Integer dataScale = source.getDataScale();
                // NUMBER(10,2) gives "(10, 2)". NUMBER(5,8) gives "(5, 5)" because the scale is
                // capped at the precision. NUMBER(40,35) gives "(40, 30)" because the scale is
                // capped at 30. NUMBER(5,-2) fails the scale test and gives "(5)".
                if ((dataPrecision != null) && (dataPrecision > 0)) {
                    sb.append("(").append(dataPrecision);
                    if ((dataScale != null) && (dataScale > -1)) {
                        sb.append(", ").append(Math.min(30, Math.min(dataPrecision, dataScale)));
                    }
                    sb.append(")");
                } else if ((dataScale != null) && (dataScale == 0)) {
                    // Precision is absent or not positive and the scale is 0.
                    sb.append("(38, 0)");
                } else {
                    // Any other combination, for example precision and scale both null, gets the widest form.
                    sb.append("(65, 30)");
                }
                break;
            }
            default: {
                // TIMESTAMP and INTERVAL types get no suffix here; their precision comes from the
                // data scale in the branch after the switch.
                if (!dataType.startsWith("TIMESTAMP") && !dataType.startsWith("INTERVAL")) {
                    String charUsed = source.getCharUsed();
                    // B and C select byte or character length semantics; any other value,
                    // including null, falls back to the byte data length.
                    if ("B".equals(charUsed)) {
                        Long charLength = source.getCharLength();
                        // Only byte-semantics CHAR longer than 255 becomes VARCHAR, keeping its
                        // length. CHAR(300 BYTE) gives "VARCHAR(300) binary".
                        if ("CHAR".equals(dataType) && (charLength > 255)) {
                            dataType = "VARCHAR";
                            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                                    target.getColumnName() + " " +
                                            originDataType + " -> " + dataType);
                        }
                        // For VARCHAR2(100 BYTE) this yields "(100)", which ends as "VARCHAR(100)
                        // binary" after mapping; CHAR(10 BYTE) stays CHAR and gives "CHAR(10)
                        // binary".
                        sb.append("(").append(source.getCharLength()).append(")");
                    } else if ("C".equals(charUsed)) {
                        // Under character semantics, CHAR(20) and NCHAR(20) both end as
                        // "VARCHAR(20) binary"; CHAR is not a key in the type table, so no change
                        // record is written for this rewrite.
                        if ("CHAR".equals(dataType) || "NCHAR".equals(dataType)) {
                            dataType = "VARCHAR";
                        }
                        sb.append("(").append(source.getCharLength()).append(")");
                    } else {
                        Long dataLength = source.getDataLength();
                        // A missing or zero length adds nothing; RAW(16) gives "(16)" and ends as
                        // VARBINARY(16).
                        if ((dataLength != null) && (dataLength > 0)) {
                            sb.append("(").append(dataLength).append(")");
                        }
                    }
                }
            }
        }
        // Time-typed columns are handled here, and sb, which is empty for them, is not used.
        if (dataType.startsWith("INTERVAL") || dataType.startsWith("TIMESTAMP")) {
            // Fractional precision is capped at 6: TIMESTAMP(9) gives DATETIME(6), and
            // TIMESTAMP(3) gives DATETIME(3).
            int dataScale = Math.min(source.getDataScale(), 6);
            // The order of tests matters because "WITH LOCAL TIME ZONE" also ends with "TIME
            // ZONE"; it must be tested first to become TIMESTAMP(n), while the other zoned form
            // becomes VARCHAR(50).
            if (dataType.endsWith("LOCAL TIME ZONE")) {
                dataType = "TIMESTAMP(" + dataScale + ")";
            } else if (dataType.endsWith("TIME ZONE")) {
                dataType = "VARCHAR(50)";
            } else if (dataType.startsWith("TIMESTAMP")) {
                dataType = "DATETIME(" + dataScale + ")";
            } else {
                // The remaining case is the INTERVAL types, which are stored as text.
                dataType = "VARCHAR(50)";
            }
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT, target.getColumnName()
                    + " " + originDataType + " -> " + dataType);
        } else {
            // Unmapped names such as CHAR, VARCHAR or ROWID pass through unchanged.
            dataType = COLUMN_TYPE_MAPPING.getOrDefault(dataType, dataType);

            StringBuilder typeLength = new StringBuilder();
            typeLength.append(dataType).append(sb);
            // The binary suffix is added after mapping, so it covers VARCHAR2, NVARCHAR2 and the
            // CHAR rewrites alike.
            if ("CHAR".equals(dataType) || "VARCHAR".equals(dataType)) {
                typeLength.append(" binary");
            }
            dataType = typeLength.toString();

            if (COLUMN_TYPE_MAPPING.containsKey(originDataType)) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                        target.getColumnName() + " " + originDataType + " -> " + dataType);
            }
        }
        // The column type holds the converted form with its size, while the data type set near the
        // end keeps the raw source name.
        target.setColumnType(dataType);

        // default
        String columnDefault = source.getColumnDefault();
        // Skips absent defaults and the literal lower case text null; an upper case NULL passes
        // here and is handled in the nullability step.
        if ((columnDefault != null) && !"null".equals(columnDefault.trim())) {
            String originColumnDefault = columnDefault;
            columnDefault = columnDefault.trim();

            // For a virtual column the default text is its generation expression; only the
            // identifier quote character is swapped, and no column default is set.
            if ("YES".equals(source.getVirtualColumn())) {
                target.setGenerationExpression(columnDefault.replace(source.getQuotaCharacter(),
                        target.getQuotaCharacter()));
                // The comparison uses the untrimmed text, so trimming alone also produces a change
                // record.
                if (!originColumnDefault.equals(target.getGenerationExpression())) {
                    ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                            "The generation expression: " + originColumnDefault + " -> " +
                                    target.getGenerationExpression());
                }
            } else {
                // Strips one pair of outer parentheses, so ('abc') becomes 'abc'.
                boolean isEnclose = columnDefault.startsWith("('") && columnDefault.endsWith("')");
                if (isEnclose) {
                    columnDefault = columnDefault.substring(1, columnDefault.length() - 1);
                }
                if (originDataType.startsWith("INTERVAL") && columnDefault.startsWith("interval")) {
                    // Keeps the quoted part from the first quote to the last: interval '5' day
                    // becomes '5'.
                    columnDefault = columnDefault.substring(columnDefault.indexOf('\''),
                            columnDefault.lastIndexOf('\'') + 1);
                    ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                            "The column default: " + originColumnDefault + " -> " + columnDefault);
                }

                if (NOT_SUPPORT_BUILTIN_FUNC.contains(columnDefault)) {
                    ChangeUtils.warn(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                            "The column default: " + columnDefault + " -> [NULL]");
                    target.setColumnDefault(null);
                } else {
                    target.setColumnDefault(BUILTIN_FUNC_MAPPING.getOrDefault(columnDefault, columnDefault));
                    // True unless the default is a single-quoted literal: 'abc' gives false, while
                    // SYSDATE or 0 give true; the test uses the text before function mapping.
                    target.setDefaultUdt(!columnDefault.startsWith("'") || !columnDefault.endsWith("'"));
                }
                // The lookup uses the unmapped text, while the record shows the mapped default,
                // for example sysdate -> CURRENT_TIMESTAMP.
                if (BUILTIN_FUNC_MAPPING.containsKey(columnDefault)) {
                    ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                            target.getColumnName() + " default " + originColumnDefault + " -> " +
                                    target.getColumnDefault());
                }
            }
        }

        // null
        if ("N".equals(source.getNullable())) {
            target.setNullable("NO");
            // A NOT NULL column whose default is the text NULL, in any letter case, loses that
            // default.
            if ("NULL".equalsIgnoreCase(target.getColumnDefault())) {
                target.setColumnDefault(null);
            }
        }

        // Gates the hidden and identity handling on how ORACLE_11GR2 stands relative to the
        // source's origin type, as decided by DbType.isPrior.
        boolean isSubsequentFrom12c = DbType.ORACLE_11GR2.isPrior(source.getOriginDbType());

        // hidden column
        if (isSubsequentFrom12c && ("YES".equals(source.getHiddenColumn()))) {
            target.setExtra("INVISIBLE");
        }

        // identity column
        if (isSubsequentFrom12c && ("YES".equals(source.getIdentityColumn()))) {
            // Runs after the default handling, so for identity columns it overrides any default
            // set above.
            target.setColumnDefault(null);
            ChangeUtils.warn(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD, "The identity of " +
                            "column `" + target.getColumnName() + "` " + target.getColumnType() + " -> [NULL]");
        }

        // columns from source object
        target.setDataType(source.getDataType());
        target.setColumnComment(source.getColumnComment());
        target.setOrdinalPosition(source.getOrdinalPosition());

        return target;
    }
}

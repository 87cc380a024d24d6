/*
 * Holds the shared DB2-to-ObOracle22x column type translation: four static lookup tables filled
 * once in the static block, and doTranslate, which subclasses call after building the target
 * column and handling its default. doTranslate renames the type through COLUMN_TYPE_MAPPING,
 * substitutes fixed lengths from DATA_LENGTH_MAPPING, adjusts individual types in a switch, and
 * logs the change through ChangeUtils. UNSUPPORTED_DEFAULTS and DEFAULT_MAPPING are not read here
 * and serve the subclasses' default handling.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.constants.SqlConst;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Column;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDb2ObOracle22xColumnConverter<S, D>
        extends AbstractRuleBasedConverter<S, D> {
    protected static final Set<String> UNSUPPORTED_DEFAULTS;
    /**
     * Keys match exactly, including spaces and quotes, so "CURRENT DATE" and "CURRENT_DATE" are
     * separate entries with different results.
     */
    protected static final Map<String, String> DEFAULT_MAPPING;
    /**
     * Types missing here keep their source name, and the switch in doTranslate may overwrite the
     * mapped name, as for VARBINARY.
     */
    protected static final Map<String, String> COLUMN_TYPE_MAPPING;
    /**
     * Lengths that replace the source length for these types, e.g. an INTEGER reported with length
     * 4 gets precision 11.
     */
    protected static final Map<String, Integer> DATA_LENGTH_MAPPING;
    private static final int BOOL_LEN = 1;
    private static final int SMALLINT_LEN = 6;
    private static final int INTEGER_LEN = 11;
    private static final int BIGINT_LEN = 19;
    private static final int DOUBLE_LEN = 53;

    static {
        UNSUPPORTED_DEFAULTS = new HashSet<>();
        DEFAULT_MAPPING = new HashMap<>();
        COLUMN_TYPE_MAPPING = new HashMap<>();
        DATA_LENGTH_MAPPING = new HashMap<>();
        UNSUPPORTED_DEFAULTS.add("USER");
        UNSUPPORTED_DEFAULTS.add("SYSTEM_USER");
        UNSUPPORTED_DEFAULTS.add("CURRENT_USER");
        UNSUPPORTED_DEFAULTS.add("SESSION_USER");
        UNSUPPORTED_DEFAULTS.add("CURRENT SCHEMA");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_CLOB\"()");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_BLOB\"()");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_NCLOB\"()");
        UNSUPPORTED_DEFAULTS.add("\"SYSIBM\".\"EMPTY_DBCLOB\"()");
        UNSUPPORTED_DEFAULTS.add("CURRENT SQLID");
        DEFAULT_MAPPING.put("CURRENT_TIME", "CURRENT_TIMESTAMP");
        DEFAULT_MAPPING.put("CURRENT_DATE", "CURRENT_TIMESTAMP");
        DEFAULT_MAPPING.put("CURRENT DATE", "CURRENT_DATE");
        DEFAULT_MAPPING.put("CURRENT TIME", "CURRENT_DATE");
        DEFAULT_MAPPING.put("CURRENT TIMESTAMP", "CURRENT_TIMESTAMP");
        DEFAULT_MAPPING.put("\"SYSIBM\".\"TIMESTAMP\"(CURRENT TIMESTAMP)", "CURRENT_TIMESTAMP");
        COLUMN_TYPE_MAPPING.put("BINARY", "RAW");
        COLUMN_TYPE_MAPPING.put("TIME", "DATE");
        COLUMN_TYPE_MAPPING.put("REAL", "BINARY_FLOAT");
        COLUMN_TYPE_MAPPING.put("DOUBLE", "BINARY_DOUBLE");
        COLUMN_TYPE_MAPPING.put("DBCLOB", "CLOB");
        COLUMN_TYPE_MAPPING.put("VARBINARY", "BLOB");
        COLUMN_TYPE_MAPPING.put("LONG VARCHAR", "VARCHAR2");
        COLUMN_TYPE_MAPPING.put("LONG VARGRAPHIC", "CLOB");
        COLUMN_TYPE_MAPPING.put("BIGINT", "NUMBER");
        COLUMN_TYPE_MAPPING.put("BOOLEAN", "NUMBER");
        COLUMN_TYPE_MAPPING.put("INTEGER", "NUMBER");
        COLUMN_TYPE_MAPPING.put("NUMERIC", "NUMBER");
        COLUMN_TYPE_MAPPING.put("DECIMAL", "NUMBER");
        COLUMN_TYPE_MAPPING.put("SMALLINT", "NUMBER");
        COLUMN_TYPE_MAPPING.put("DECFLOAT", "FLOAT");
        COLUMN_TYPE_MAPPING.put("VARBIN", "BLOB");
        COLUMN_TYPE_MAPPING.put("VARG", "VARCHAR2");
        COLUMN_TYPE_MAPPING.put("TIMESTMP", "TIMESTAMP");
        COLUMN_TYPE_MAPPING.put("LONGVAR", "VARCHAR2");
        COLUMN_TYPE_MAPPING.put("TIMESTZ", "TIMESTAMP");
        COLUMN_TYPE_MAPPING.put("FLOAT", "BINARY_DOUBLE");
        COLUMN_TYPE_MAPPING.put("XML", "XMLTYPE");
        DATA_LENGTH_MAPPING.put("BOOLEAN", BOOL_LEN);
        DATA_LENGTH_MAPPING.put("BIGINT", BIGINT_LEN);
        DATA_LENGTH_MAPPING.put("DOUBLE", DOUBLE_LEN);
        DATA_LENGTH_MAPPING.put("INTEGER", INTEGER_LEN);
        DATA_LENGTH_MAPPING.put("SMALLINT", SMALLINT_LEN);
    }


    public AbstractDb2ObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Mutates and returns the given target, which must already carry its name and schema for the
     * log messages; a null source length counts as 0 and all lookups use the trimmed,
     * case-sensitive type name.
     */
    protected ObOracle22xColumn doTranslate(ObOracle22xColumn target, AbstractDb2Column source) {
        String columnName = target.getWrappedName();
        String dataType = source.getDataType().trim();
        Long dataLength = source.getDataLength();
        Integer dataScale = source.getDataScale();
        target.setDataType(COLUMN_TYPE_MAPPING.getOrDefault(dataType, dataType));
        dataLength = dataLength == null ? 0L : dataLength;
        Integer newLength = DATA_LENGTH_MAPPING
                .getOrDefault(dataType, dataLength.intValue());
        switch (dataType) {
            // GRAPHIC and VARGRAPHIC have no COLUMN_TYPE_MAPPING entry, so they are renamed only
            // here and get no length.
            case "GRAPHIC":
                target.setDataType("NCHAR");
                break;
            case "DOUBLE":
                target.setDataPrecision(newLength);
                break;
            // Already mapped to BLOB; up to 2000 it becomes RAW with that length, so
            // VARBINARY(100) is RAW(100) and VARBINARY(5000) stays BLOB with no length set.
            case "VARBINARY":
                if (newLength > 2000) {
                    break;
                }
                target.setDataType("RAW");
                target.setDataLength(newLength.longValue());
                break;
            case "VARGRAPHIC":
                target.setDataType("NVARCHAR2");
                break;
            // All become NUMBER; precision is the fixed length for the first four and the source
            // length otherwise, so DECIMAL(10,2) gives NUMBER(10,2) and SMALLINT gives NUMBER(6)
            // with the source scale.
            case "BOOLEAN":
            case "SMALLINT":
            case "INTEGER":
            case "BIGINT":
            case "NUMERIC":
            case "DECIMAL":
                target.setDataPrecision(newLength);
                target.setDataScale(dataScale);
                break;
            case "DECFLOAT":
                // Length 8 selects 16 digits, any other length 34; dividing by
                // FLOAT_TO_NUMBER_FACTOR with half-even rounding keeps the dividend's scale of 0,
                // so the precision is a whole number.
                BigDecimal decimalPrecision = new BigDecimal(newLength == 8 ? 16 : 34);
                BigDecimal dataPrecision = decimalPrecision.divide(SqlConst.FLOAT_TO_NUMBER_FACTOR, RoundingMode.HALF_EVEN);
                target.setDataPrecision(dataPrecision.intValue());
                break;
            // Not in COLUMN_TYPE_MAPPING, so renamed here, with character and data length both
            // taken from the source length; no change entry is logged.
            case "VARCHAR":
                target.setDataType("VARCHAR2");
                target.setCharLength(newLength.longValue());
                target.setDataLength(newLength.longValue());
                break;
            case "CHARACTER":
                target.setDataType("CHAR");
                target.setCharLength(newLength.longValue());
                target.setDataLength(newLength.longValue());
                break;
            case "TIMESTAMP":
                // The scale is capped at 9: TIMESTAMP(12) becomes TIMESTAMP(9) with a warning,
                // TIMESTAMP(6) passes silently.
                target.setDataScale(Math.min(9, dataScale));
                if (dataScale > 9) {
                    ChangeUtils.warn(
                            ObjectType.TABLE,
                            target.getSchemaObjectName(),
                            ChangeInfo.ChangeType.CONVERT,
                            columnName + " " + dataType + "(" + dataScale + ") -> TIMESTAMP(9)"
                    );
                }
                break;
            default:
                // Any other type, mapped or not, takes newLength as its data length.
                target.setDataLength(newLength.longValue());
        }
        // Only renamed types are logged: fixed-length types always show the length, e.g. "SMALLINT
        // -> NUMBER(6)", others only a positive one. The name shown is the final one, so
        // VARBINARY(100) logs "VARBINARY -> RAW(100)".
        String changedInfo = null;
        if (DATA_LENGTH_MAPPING.containsKey(dataType)) {
            changedInfo = dataType + " -> " + target.getDataType() +
                    "(" + newLength + ")";
        } else if (COLUMN_TYPE_MAPPING.containsKey(dataType)) {
            changedInfo = dataType + " -> " + target.getDataType() +
                    (newLength > 0 ? "(" + newLength + ")" : "");
        }
        if (changedInfo != null) {
            ChangeUtils.info(
                    ObjectType.TABLE,
                    target.getSchemaObjectName(),
                    ChangeInfo.ChangeType.CONVERT,
                    columnName + " " + changedInfo
            );
        }
        return target;
    }
}

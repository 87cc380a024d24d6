/*
 * Converts a SybaseaseColumn into an ObOracle22xColumn. It copies the name, position, comment and
 * nullability, turns a computed expression into a virtual-column default, and picks the target
 * type and sizes. The type is resolved in two stages. First, convertByRule builds a ColumnDef,
 * either from size cut-offs for large text and binary types or from DATA_TYPE_MAPPING. Then
 * ColumnDef.getDataType renames any Sybase name still left through its inner table. Each
 * conversion is reported through ChangeUtils.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.sybase;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Conversion(
    sourceDbType = DbType.SYBASE_12,
    targetDbType = DbType.OBORACLE_22
)
public class SybaseaseObOracle22xColumnConverter extends AbstractRuleBasedConverter<SybaseaseColumn, ObOracle22xColumn> {

    public SybaseaseObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Builds a fresh ObOracle22xSchema from the source's global, db type, schema name and origin
     * db type for each column. It never returns null, but a null source data type throws
     * NullPointerException at trim.
     */
    @Override
    public ObOracle22xColumn convertByRule(SybaseaseColumn source) {
        final Global global = source.getGlobal();
        final DbType dbType = source.getDbType();
        final String schemaName = source.getSchemaName();

        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xColumn column = new ObOracle22xColumn(schema);

        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        // Only YES and NO, in any case, are translated; any other value, null included, leaves
        // nullable unset on the target.
        if ("YES".equalsIgnoreCase(source.getNullable())) {
            column.setNullable("Y");
        } else if ("NO".equalsIgnoreCase(source.getNullable())) {
            column.setNullable("N");
        }
        column.setColumnComment(source.getColumnComment());
        column.setOrdinalPosition(source.getOrdinalPosition());
        String computeExpr = source.getComputeExpr();
        if (StringUtils.isNotBlank(computeExpr)) {
            column.setVirtualColumn("YES");
            // The text between the first '(' and the last ')' is kept, then each upper-case AS and
            // its surrounding spaces are removed. For example, "AS (price * qty)" gives "price *
            // qty" and "AS price*qty" gives "price*qty"; a lower-case "as" is left in place.
            int beginIndex = computeExpr.indexOf('(');
            int endIndex = computeExpr.lastIndexOf(')');
            if (beginIndex > -1 && endIndex > -1) {
                computeExpr = computeExpr.substring(beginIndex + 1, endIndex);
            }
            column.setColumnDefault(computeExpr.replaceAll("\\s*AS\\s+", "").trim());
        }

        String dataType = source.getDataType();
        // Locale.ROOT makes the upper-casing independent of the default locale, so the result
        // matches the upper-case switch labels and map keys.
        String upperType = dataType.trim().toUpperCase(Locale.ROOT);

        // Only a warning is raised here. The type still reaches the default branch, where
        // getDataType turns NUMERIC IDENTITY into NUMBER with the source precision and scale, so
        // only the identity property is dropped.
        if ("NUMERIC IDENTITY".equals(upperType)) {
            ChangeUtils.warn(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                column.getWrappedName() + " identity -> " + column.getWrappedName() + " [NULL]",
                "-- If necessary, use the CREATE SEQUENCE statement instead of it");
        }
        ColumnDef def = null;
        switch (upperType) {
            case "TEXT":
            case "UNITEXT":
                // The length picks the target: a TEXT of length 255 becomes VARCHAR2 of length
                // 255, while 4000 or more becomes CLOB. Precision and scale stay -1.
                if (source.getLength() < 4000) {
                    def = new ColumnDef("VARCHAR2", source.getLength());
                } else {
                    def = new ColumnDef("CLOB", source.getLength());
                }
                break;
            case "VARBINARY":
                // A length of 254 gives RAW and 255 gives BLOB.
                if (source.getLength() < 255) {
                    def = new ColumnDef("RAW", source.getLength());
                } else {
                    def = new ColumnDef("BLOB", source.getLength());
                }
                break;
            case "IMAGE":
                // IMAGE uses a larger cut-off than VARBINARY, so an IMAGE of length 1000 still
                // becomes RAW.
                if (source.getLength() < 2000) {
                    def = new ColumnDef("RAW", source.getLength());
                } else {
                    def = new ColumnDef("BLOB", source.getLength());
                }
                break;
            case "CHAR":
            case "NCHAR":
            case "UNICHAR":
                // None of these names is in DATA_TYPE_MAPPING, so the fallback keeps the
                // upper-cased name and length, and getDataType later maps UNICHAR to NCHAR.
                // charLength copies the length and charUsed is fixed at B.
                def = DATA_TYPE_MAPPING.getOrDefault(upperType, new ColumnDef(upperType, source.getLength()));
                column.setCharLength(source.getLength());
                column.setCharUsed("B");
                break;
            case "VARCHAR":
            case "NVARCHAR":
            case "UNIVARCHAR":
                // getDataType later maps VARCHAR to VARCHAR2, and NVARCHAR and UNIVARCHAR to
                // NVARCHAR2.
                def = DATA_TYPE_MAPPING.getOrDefault(upperType, new ColumnDef(upperType, source.getLength()));
                column.setCharLength(source.getLength());
                column.setCharUsed("B");
                break;
            default:
                // Mapped names ignore source sizes; for example, INT gives NUMBER with precision
                // 10, scale -1 and length -1. Unmapped names such as DECIMAL keep the source
                // length, precision and scale and are renamed only by getDataType.
                def = DATA_TYPE_MAPPING.getOrDefault(upperType, new ColumnDef(upperType, source.getLength(),
                    source.getPrec(), source.getScale()));
                break;
        }

        // getDataType, not the stored name, reaches the column, so the inner renaming applies to
        // every branch.
        column.setDataType(def.getDataType());
        column.setDataLength(def.getLength());
        column.setDataPrecision(def.getPrecision());
        column.setDataScale(def.getScale());

        // An UnsupportedGrammarException from either buildGrammar only suppresses the CONVERT
        // message; the column is still returned.
        try {
            ChangeUtils.warn(ObjectType.TABLE, source.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                source.buildGrammar() + " -> " + column.buildGrammar());
        } catch (UnsupportedGrammarException e) {
            // ignore
        }
        return column;
    }

    /**
     * Keys are upper-case Sybase type names. Values carry fixed target sizes, with -1 for any part
     * not given. The map is filled once in the static block and only read afterwards.
     */
    private static final Map<String, ColumnDef> DATA_TYPE_MAPPING = new HashMap<>();

    static {
        DATA_TYPE_MAPPING.put("BIGINT", new ColumnDef("NUMBER", 19, -1));
        DATA_TYPE_MAPPING.put("INT", new ColumnDef("NUMBER", 10, -1));
        DATA_TYPE_MAPPING.put("SMALLINT", new ColumnDef("NUMBER", 5, -1));
        DATA_TYPE_MAPPING.put("TINYINT", new ColumnDef("NUMBER", 3, -1));
        DATA_TYPE_MAPPING.put("UNSIGNED BIGINT", new ColumnDef("NUMBER", 20, -1));
        DATA_TYPE_MAPPING.put("UNSIGNED INT", new ColumnDef("NUMBER", 10, -1));
        DATA_TYPE_MAPPING.put("UNSIGNED SMALLINT", new ColumnDef("NUMBER", 5, -1));
        DATA_TYPE_MAPPING.put("FLOAT", new ColumnDef("FLOAT", 53, -1));
        DATA_TYPE_MAPPING.put("DOUBLE", new ColumnDef("BINARY_DOUBLE"));
        DATA_TYPE_MAPPING.put("REAL", new ColumnDef("FLOAT", 24, -1));
        DATA_TYPE_MAPPING.put("SMALLMONEY", new ColumnDef("NUMBER", 10, 4));
        DATA_TYPE_MAPPING.put("MONEY", new ColumnDef("NUMBER", 19, 4));
        DATA_TYPE_MAPPING.put("SMALLDATETIME", new ColumnDef("DATE"));
        DATA_TYPE_MAPPING.put("DATETIME", new ColumnDef("DATE"));
        DATA_TYPE_MAPPING.put("DATE", new ColumnDef("DATE"));
        // An int second argument selects the (String, long) constructor, so TIME becomes CHAR with
        // length 15, the same as BIGTIME.
        DATA_TYPE_MAPPING.put("TIME", new ColumnDef("CHAR", 15));
        DATA_TYPE_MAPPING.put("BIGDATETIME", new ColumnDef("TIMESTAMP"));
        DATA_TYPE_MAPPING.put("BIGTIME", new ColumnDef("CHAR", 15L));
        DATA_TYPE_MAPPING.put("BIT", new ColumnDef("NUMBER", 3, -1));
    }

    /**
     * Immutable target description. Each constructor fills the parts it is not given with -1; the
     * (String, int, int) form sets precision and scale and leaves length at -1.
     */
    static class ColumnDef {
        public ColumnDef(String dataType) {
            this(dataType, -1, -1, -1);
        }

        public ColumnDef(String dataType, long length) {
            this(dataType, length, -1, -1);
        }

        public ColumnDef(String dataType, int precision, int scale) {
            this(dataType, -1L, precision, scale);
        }

        public ColumnDef(String dataType, long length, int precision, int scale) {
            this.dataType = dataType;
            this.length = length;
            this.precision = precision;
            this.scale = scale;
        }

        private final String dataType;
        private final long length;
        private final int precision;
        private final int scale;

        /**
         * The second renaming stage, applied when getDataType is read. Names absent here, such as
         * CLOB or BLOB, pass through unchanged.
         */
        private static final Map<String, String> INNER_DATA_TYPE_MAPPING = new HashMap<>();

        static {
            INNER_DATA_TYPE_MAPPING.put("BINARY", "RAW");
            INNER_DATA_TYPE_MAPPING.put("CHAR", "CHAR");
            INNER_DATA_TYPE_MAPPING.put("NCHAR", "NCHAR");
            INNER_DATA_TYPE_MAPPING.put("UNICHAR", "NCHAR");
            INNER_DATA_TYPE_MAPPING.put("VARCHAR", "VARCHAR2");
            INNER_DATA_TYPE_MAPPING.put("NVARCHAR", "NVARCHAR2");
            INNER_DATA_TYPE_MAPPING.put("UNIVARCHAR", "NVARCHAR2");
            INNER_DATA_TYPE_MAPPING.put("NUMERIC IDENTITY", "NUMBER");
            INNER_DATA_TYPE_MAPPING.put("NUMERIC", "NUMBER");
            INNER_DATA_TYPE_MAPPING.put("DECIMAL", "NUMBER");
        }

        public String getDataType() {
            return INNER_DATA_TYPE_MAPPING.getOrDefault(dataType, dataType);
        }

        public long getLength() {
            return length;
        }

        public int getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }
    }
}

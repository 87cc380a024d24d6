/*
 * Converts one DB2 z/OS column into an OceanBase MySQL-mode column. It copies the identity fields
 * first and rejects identity columns. It then maps the type name in two passes: a bit-data
 * substitution, then the DATA_TYPES_MAPPING lookup. A switch builds the full column type from the
 * mapped name, and an info change is logged whenever the name differs or a scale gets capped.
 * Finally it derives NOT NULL and, for NOT NULL columns, a stored default. Each call builds its
 * own target schema object, so converted columns share no state.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;
import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered for the DB2 z/OS to OceanBase MySQL-mode pair: name, position, comment, type,
 * nullability and default carry over. An identity column has no target form and stops the
 * conversion of its table.
 */
@Conversion(
        sourceDbType = DbType.DB2ZOS_1000,
        targetDbType = DbType.OBMYSQL_14
)
public class Db2ZosObMySql14xColumnConverter extends AbstractRuleBasedConverter<Db2ZosColumn, ObMySql14xColumn> {

    /**
     * z/OS type names that MySQL spells otherwise; for bit data (subtype B) CHAR and VARCHAR become
     * BINARY and VARBINARY.
     */
    private static final Map<String, String> DATA_TYPES_MAPPING = new HashMap<>();

    static {
        // Keys are matched against the trimmed source name after any bit-data swap, so CHAR and
        // VARCHAR never reach this map when they are bit data.
        DATA_TYPES_MAPPING.put("GRAPHIC", "CHAR");
        DATA_TYPES_MAPPING.put("VARG", "VARCHAR");
        DATA_TYPES_MAPPING.put("VARGRAPHIC", "VARCHAR");
        DATA_TYPES_MAPPING.put("LONGVAR", "LONGTEXT");
        DATA_TYPES_MAPPING.put("CLOB", "LONGTEXT");
        DATA_TYPES_MAPPING.put("DBCLOB", "LONGTEXT");
        DATA_TYPES_MAPPING.put("XML", "LONGTEXT");
        DATA_TYPES_MAPPING.put("BLOB", "LONGBLOB");
        DATA_TYPES_MAPPING.put("VARBIN", "VARBINARY");
        DATA_TYPES_MAPPING.put("TIMESTMP", "TIMESTAMP");
        DATA_TYPES_MAPPING.put("FLOAT", "DOUBLE");
        DATA_TYPES_MAPPING.put("REAL", "DOUBLE");
        DATA_TYPES_MAPPING.put("DECFLOAT", "DECIMAL");
    }

    public Db2ZosObMySql14xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 根据规则转换
     *
     * @param source 转换的源对象
     * @return 转换结果
     */
    @SneakyThrows
    @Override
    public ObMySql14xColumn convertByRule(Db2ZosColumn source) {
        // A new target schema is built per column from the source's global settings, db type and
        // schema name, and keeps the source's origin db type.
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xColumn column = new ObMySql14xColumn(schema);
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setOrdinalPosition(source.getOrdinalPosition());
        // A blank remark becomes null, so no empty comment is emitted.
        column.setColumnComment(StringUtils.isBlank(source.getRemarks()) ? null : source.getRemarks());

        // The check comes after the name fields are copied but before any type mapping, so a
        // rejected column logs no type conversion.
        if (source.getIdentityExpr() != null) {
            throw new UnsupportedGrammarException(source.getOriginSchemaObjectName(),
                    "The identity expression is unsupported");
        }

        // The name is trimmed before any comparison, so a name with trailing spaces still matches
        // the map, the switch and the later change check.
        String sourceType = source.getDataType().trim();
        String dataType = sourceType;
        // A foreign key value of exactly "B" marks bit data; any other value, including null,
        // leaves the type alone.
        boolean bitData = "B".equals(source.getForeignKey());
        if (bitData && ("CHAR".equals(dataType) || "VARCHAR".equals(dataType))) {
            // Example: a bit-data VARCHAR becomes VARBINARY, and the map lookup then finds no
            // entry and leaves it unchanged.
            dataType = "CHAR".equals(dataType) ? "BINARY" : "VARBINARY";
        }
        // Unmapped names pass through unchanged, e.g. INTEGER stays INTEGER and falls to the
        // default branch below.
        dataType = DATA_TYPES_MAPPING.getOrDefault(dataType, dataType);
        Long length = source.getDataLength();
        Integer scale = source.getDataScale();
        String columnType;
        switch (dataType) {
            case "CHAR":
            case "VARCHAR":
            case "BINARY":
            case "VARBINARY":
                // The source length is used as is, e.g. VARCHAR with length 20 gives VARCHAR(20).
                columnType = dataType + "(" + length + ")";
                break;
            case "DECIMAL":
                // DECFLOAT always becomes DECIMAL(65,30). Otherwise scale is capped at 30 and a
                // null scale counts as 0, e.g. length 10 scale 2 gives DECIMAL(10,2) and a null
                // scale gives DECIMAL(10,0).
                columnType = "DECFLOAT".equals(sourceType) ? "DECIMAL(65,30)"
                        : "DECIMAL(" + length + "," + (scale == null ? 0 : Math.min(scale, 30)) + ")";
                break;
            case "TIMESTAMP":
                // A fractional scale is capped at 6, e.g. scale 12 gives TIMESTAMP(6); scale 0 or
                // null gives a bare TIMESTAMP.
                columnType = scale != null && scale > 0 ? "TIMESTAMP(" + Math.min(scale, 6) + ")" : dataType;
                break;
            default:
                columnType = dataType;
        }
        column.setDataType(dataType);
        column.setColumnType(columnType);
        // A change is logged for a renamed type (TIMESTMP to TIMESTAMP) or a capped scale.
        // DECIMAL(10,2) is not logged, because both its name and its scale stay the same.
        if (!dataType.equals(sourceType) || ("DECIMAL".equals(dataType) && scale != null && scale > 30)
                || ("TIMESTAMP".equals(dataType) && scale != null && scale > 6)) {
            ChangeUtils.info(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    column.getColumnName() + " " + sourceType + " -> " + column.getColumnName() + " " + columnType);
        }

        // Only "Y" counts as nullable; any other value, null included, yields NO.
        boolean nullable = "Y".equals(source.getNullable());
        column.setNullable(nullable ? "YES" : "NO");
        // Only a stored default (Y) on a NOT NULL column carries over; Y on a nullable column
        // means DEFAULT NULL.
        if ("Y".equals(source.getDefaultType()) && !nullable && source.getColumnDefault() != null) {
            String columnDefault = source.getColumnDefault();
            if (columnDefault.length() > 1 && columnDefault.startsWith("'") && columnDefault.endsWith("'")) {
                // One pair of enclosing single quotes is stripped, e.g. 'ABC' becomes ABC; a lone
                // quote is kept because its length is 1.
                columnDefault = columnDefault.substring(1, columnDefault.length() - 1);
            }
            column.setColumnDefault(columnDefault);
        }
        return column;
    }
}

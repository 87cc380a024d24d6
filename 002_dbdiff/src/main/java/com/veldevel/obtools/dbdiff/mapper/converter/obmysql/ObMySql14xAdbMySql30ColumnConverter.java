/*
 * Converts an ObMySql14xColumn into an AdbMySqlColumn and is registered through @Conversion for
 * the OBMYSQL_14 to ADB_MYSQL_30 pair. convertByRule builds a new AdbMySqlSchema for each call and
 * copies the column's name, position, precision, scale, default, nullability, charset, collation,
 * comment, extra and generation expression. It then rewrites the column type of unsigned integers
 * to a wider signed type. Last, it maps the data type name through MYSQL_ADB30_DATA_TYPE_MAPPING
 * and stores it in lower case.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractMySqlObOracle22xColumnConverter;
import com.veldevel.obtools.dbdiff.model.adbmysql.AdbMySqlColumn;
import com.veldevel.obtools.dbdiff.model.adbmysql.AdbMySqlSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ADB MySQL 字段类型转换
 */
@Conversion(sourceDbType = DbType.OBMYSQL_14, targetDbType = DbType.ADB_MYSQL_30)
public class ObMySql14xAdbMySql30ColumnConverter extends AbstractMySqlObOracle22xColumnConverter<ObMySql14xColumn, AdbMySqlColumn> {
    /**
     * MySQL 数据类型 -> ADB30 数据类型映射
     */
    private static final Map<String, String> MYSQL_ADB30_DATA_TYPE_MAPPING = new HashMap<>();

    static {
        // Keys are upper-case type names because the data type is trimmed and upper-cased before
        // lookup; binary, bit, blob and spatial types become VARBINARY, text, char, enum and set
        // become VARCHAR, NUMERIC becomes DECIMAL, and YEAR becomes BIGINT.
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("BIGINT", "BIGINT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("BINARY", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("BIT", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("BLOB", "VARBINARY");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("CHAR", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("DATE", "DATE");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("DATETIME", "DATETIME");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("DECIMAL", "DECIMAL");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("DOUBLE", "DOUBLE");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("ENUM", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("FLOAT", "FLOAT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("GEOMETRY", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("GEOMETRYCOLLECTION", "VARBINARY");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("INT", "INT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("INTEGER", "INT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("JSON", "JSON");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("LINESTRING", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("LONGBLOB", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("LONGTEXT", "VARCHAR");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("MEDIUMBLOB", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("MEDIUMINT", "INT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("MEDIUMTEXT", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("MULTILINESTRING", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("MULTIPOINT", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("MULTIPOLYGON", "VARBINARY");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("NUMERIC", "DECIMAL");

        MYSQL_ADB30_DATA_TYPE_MAPPING.put("POINT", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("POLYGON", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("SET", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("SMALLINT", "SMALLINT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("TEXT", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("TIME", "TIME");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("TIMESTAMP", "TIMESTAMP");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("TINYBLOB", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("TINYINT", "TINYINT");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("TINYTEXT", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("VARBINARY", "VARBINARY");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("VARCHAR", "VARCHAR");
        MYSQL_ADB30_DATA_TYPE_MAPPING.put("YEAR", "BIGINT");
    }

    public ObMySql14xAdbMySql30ColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * The column type is set only by the unsigned branch below, so a signed column, or an unsigned
     * one of another type, leaves it at whatever AdbMySqlColumn starts with.
     */
    @Override
    public AdbMySqlColumn convertByRule(ObMySql14xColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        AdbMySqlSchema schema = new AdbMySqlSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        AdbMySqlColumn column = new AdbMySqlColumn(schema);
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setOrdinalPosition(source.getOrdinalPosition());
        column.setDateTimePrecision(source.getDateTimePrecision());
        column.setExtra(source.getExtra());
        column.setGenerationExpression(source.getGenerationExpression());
        column.setNumericPrecision(source.getNumericPrecision());
        column.setNumericScale(source.getNumericScale());
        column.setColumnComment(source.getColumnComment());
        column.setNullable(source.getNullable());
        column.setCharacterSetName(source.getCharacterSetName());
        column.setCollationName(source.getCollationName());
        column.setColumnDefault(source.getColumnDefault());

        // 无符号转换
        String columnType = source.getColumnType().toLowerCase(Locale.getDefault());
        // 将字段类型例如：int(20) unsigned
        // 转换为更宽的有符号类型：bigint
        String dataType = source.getDataType().trim().toUpperCase(Locale.getDefault());
        // This branch runs only when the source itself reports ADB_MYSQL_30 as its db type and the
        // lower-cased column type contains "unsigned"; getColumnType() and getDataType() are both
        // dereferenced above, so each must be non-null.
        if (columnType != null && columnType.contains("unsigned") && DbType.ADB_MYSQL_30.equals(dbType)) {
            if ("BIGINT".equals(dataType)) {
                // An unsigned BIGINT reaches 18446744073709551615, which has 20 digits, so no
                // signed integer type can hold it and a decimal with scale 0 is used.
                column.setColumnType("decimal(20,0)");
            } else if ("INT".equals(dataType)) {
                // For example, "int(10) unsigned" with data type INT becomes column type "bigint",
                // while the data type below maps INT to INT and ends up as "int", so the two
                // fields then disagree.
                column.setColumnType("bigint");
            } else if ("TINYINT".equals(dataType)) {
                // An unsigned TINYINT holds 0 to 255, which fits in a signed SMALLINT.
                column.setColumnType("smallint");
            } else if ("SMALLINT".equals(dataType)) {
                column.setColumnType("int");
            } else if ("MEDIUMINT".equals(dataType)) {
                column.setColumnType("bigint");
            }
        }

        // Types missing from the map pass through unchanged; for example, "mediumtext" becomes
        // MEDIUMTEXT, maps to VARCHAR and is stored as "varchar", while an unlisted "foo" is
        // stored as "foo".
        dataType = MYSQL_ADB30_DATA_TYPE_MAPPING.getOrDefault(dataType, dataType);
        column.setDataType(dataType.toLowerCase(Locale.getDefault()));
        return column;
    }
}

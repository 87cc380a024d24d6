/*
 * Converts a Lindorm wide-column column model into an OceanBase MySQL 1.4.x column model. The
 * source data type is upper-cased and renamed through a small mapping table. A switch then sets
 * the length, precision or replacement type and builds a parenthesised suffix. When the resulting
 * column type differs from the source column type, ignoring case, a CONVERT warning records both
 * forms.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.lindorm.widecolumn;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The annotation pairs this converter with the LINDORM_WILDCOLUMN_2536 source type and the
 * OBMYSQL_14 target type.
 */
@Conversion(sourceDbType = DbType.LINDORM_WILDCOLUMN_2536, targetDbType = DbType.OBMYSQL_14)
public class LindormWildColumnColumnObMysqlColumnConverter
        extends AbstractRuleBasedConverter<LindormWildColumnColumn, ObMySql14xColumn> {

    /**
     * Keys are upper-case because lookups use the upper-cased source type; any type without an
     * entry passes through unchanged.
     */
    private static final Map<String, String> DATA_TYPE_MAPPING = new HashMap<>();

    static {
        // lindorm_wc -> mysql 数据类型不同的映射
        DATA_TYPE_MAPPING.put("CHAR", "VARCHAR");
        DATA_TYPE_MAPPING.put("VARBINARY", "BLOB");
    }

    public LindormWildColumnColumnObMysqlColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xColumn convertByRule(LindormWildColumnColumn source) {
        AbstractSchema schema = source.getSchema();
        Global global = schema.getGlobal();
        DbType dbType = schema.getDbType();
        String schemaName = schema.getSchemaName();
        // The target schema reuses the source schema's global config, db type and name, and also
        // takes the source column's origin db type.
        ObMySql14xSchema targetSchema = new ObMySql14xSchema(global, dbType, schemaName);
        targetSchema.setOriginDbType(source.getOriginDbType());
        ObMySql14xColumn target = new ObMySql14xColumn(targetSchema);
        target.setObjectName(source.getObjectName());
        target.setColumnName(source.getColumnName());

        // Upper-casing before the lookup means "char" becomes CHAR, maps to VARCHAR and is then
        // handled by the VARCHAR case.
        String originDataType = source.getDataType().toUpperCase(Locale.getDefault());
        String dataType = DATA_TYPE_MAPPING.getOrDefault(originDataType, originDataType);
        String originColumnType = source.getColumnType();
        // Holds the parenthesised suffix; it stays empty for types such as JSON or the BLOB
        // branch, so the column type is the bare data type.
        StringBuilder sb = new StringBuilder();
        switch (dataType) {
            // The scale is capped at 30 and the precision kept, so a source of 65 and 35 gives
            // DECIMAL(65,30).
            case "DECIMAL": {
                Integer precision = source.getNumericPrecision();
                Integer scale = source.getNumericScale();
                target.setNumericPrecision(precision);
                target.setNumericScale(Math.min(30, scale));
                sb.append("(").append(target.getNumericPrecision()).append(",").append(target.getNumericScale())
                  .append(")");
                break;
            }
            // The source length is not used here: the length is 65535, or 4096 for an indexed
            // column, so CHAR(10) becomes VARCHAR(65535).
            case "VARCHAR": {
                target.setCharacterMaximumLength(65535L);
                if (source.isIndexed()) {
                    // 索引列,索引最大长度
                    target.setCharacterMaximumLength(4096L);
                }
                sb.append("(").append(target.getCharacterMaximumLength()).append(")");
                break;
            }
            // JSON gets no suffix; it is replaced by LONGTEXT only when the db type has the same
            // type family as OBMYSQL_322 or OBMYSQL_CE_313 and isSubsequent returns true for it.
            case "JSON":
                // JSON is converted to LONGTEXT for versions before OBMYSQL 3.2.2 / OBMYSQL CE 3.1.3
                if (
                    DbType.OBMYSQL_322.getType().equals(dbType.getType()) && DbType.OBMYSQL_322.isSubsequent(dbType)
                    ||
                    DbType.OBMYSQL_CE_313.getType().equals(dbType.getType()) && DbType.OBMYSQL_CE_313.isSubsequent(
                        dbType)) {
                    dataType = "LONGTEXT";
                }
                break;
            // A null length leaves a bare BINARY. Otherwise 100 gives BINARY(100), 1000 gives
            // VARBINARY(1000), and 70000 gives BLOB with no length.
            case "BINARY": {
                Integer length = source.getCharacterMaximumLength();
                if (length == null) {
                    break;
                }
                if (length <= 255) {
                    dataType = "BINARY";
                    sb.append("(").append(length).append(")");
                } else if (length <= 65535) {
                    dataType = "VARBINARY";
                    sb.append("(").append(length).append(")");
                } else {
                    dataType = "BLOB";
                }
                break;
            }
            default:
                break;
        }

        // The column type is the data type plus the suffix, e.g. VARCHAR plus "(4096)" gives
        // VARCHAR(4096).
        target.setDataType(dataType);
        target.setColumnType(dataType + sb);

        // 告警
        if (!originColumnType.equalsIgnoreCase(target.getColumnType())) {

            // The comparison ignores case, so "varchar(4096)" against VARCHAR(4096) raises no
            // warning, but "char(10)" against VARCHAR(65535) does.
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , target.getSchemaObjectName()
                    , ChangeInfo.ChangeType.CONVERT
                    , source.getWrappedName() + " " + originColumnType + " -> " + target.getWrappedName() + " " + target.getColumnType()
            );
        }

        return target;
    }
}

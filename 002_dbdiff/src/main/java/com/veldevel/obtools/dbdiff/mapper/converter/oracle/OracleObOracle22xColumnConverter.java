/*
 * Maps an Oracle 11g column to an OceanBase Oracle-mode column and logs every definition change it
 * makes. All column attributes are copied first. The default is then handled: an identity column
 * keeps no default and only produces a warning. Last, the data type is remapped according to the
 * dbType carried by the source. FLOAT, NCLOB and the other entries of the static mapping table
 * each have their own rule, and each of these rules depends on the version.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oracle;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.constants.SqlConst;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSequence;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@Conversion(sourceDbType = DbType.ORACLE_11GR2, targetDbType = DbType.OBORACLE_22)
public class OracleObOracle22xColumnConverter extends AbstractRuleBasedConverter<Oracle11gColumn, ObOracle22xColumn> {

    private static final Map<String, String> COLUMN_TYPE_MAPPING = new HashMap<>();

    static {
        COLUMN_TYPE_MAPPING.put("LONG", "CLOB");
        COLUMN_TYPE_MAPPING.put("FLOAT", "NUMBER");
        COLUMN_TYPE_MAPPING.put("LONG RAW", "BLOB");
    }

    public OracleObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * <li> 处理 identity 列
     * <li> 处理 FLOAT 类型，将其转换为 NUMBER
     */
    @Override
    public ObOracle22xColumn convertByRule(Oracle11gColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        ObOracle22xColumn column = new ObOracle22xColumn(schema);
        // The type is trimmed so that it compares exactly against the mapping keys and the literal
        // names below.
        String dataType = source.getDataType().trim();
        Integer dataPrecision = source.getDataPrecision();

        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setOrdinalPosition(source.getOrdinalPosition());
        column.setDataLength(source.getDataLength());
        column.setDataPrecision(dataPrecision);
        column.setDataScale(source.getDataScale());
        column.setNullable(source.getNullable());
        column.setColumnComment(source.getColumnComment());
        column.setHiddenColumn(source.getHiddenColumn());
        column.setVirtualColumn(source.getVirtualColumn());
        column.setCharUsed(source.getCharUsed());
        column.setCharLength(source.getCharLength());
        column.setCharacterSetName(source.getCharacterSetName());
        column.setCharColDeclLength(source.getCharColDeclLength());

        String wrappedName = column.getWrappedName();
        // An identity column gets no default. The warning appears only when an identity expression
        // exists, and it shows the old clause mapped to [NULL], together with a CREATE SEQUENCE
        // template built from the same expression.
        if ("YES".equals(source.getIdentityColumn())) {
            // identity 列的定义被丢弃，给出提示语提醒人工改造
            AbstractOracleSequence identityExpr = source.getIdentityExpr();
            if (identityExpr != null) {
                ChangeUtils.warn(
                        ObjectType.TABLE,
                        column.getSchemaObjectName(),
                        ChangeInfo.ChangeType.DISCARD,
                        // 源列定义
                        wrappedName + " GENERATED " + source.getGenerationType() +("YES".equals(source.getDefaultOnNull()) ? " ON NULL" : "") + identityExpr.buildIdentityGrammar() + " -> [NULL]",
                        // 目标语法组合
                        "-- CREATE SEQUENCE xxx " + identityExpr.buildSequenceGrammar()
                );
            }
        } else {
            column.setColumnDefault(source.getColumnDefault());
        }

        // 仅 ObOracle 需要进行类型兼容处理
        boolean isObOracle = DbType.OBORACLE_22.getType().equals(dbType.getType());

        // From 2230 onward FLOAT is not mapped to NUMBER, so it keeps its own type.
        // 保留 FLOAT 类型
        boolean keepFloat = isObOracle && !dbType.isPrior(DbType.OBORACLE_2230) && "FLOAT".equals(dataType);

        // 转换列数据类型
        column.setDataType(keepFloat ? dataType : COLUMN_TYPE_MAPPING.getOrDefault(dataType, dataType));
        // NCLOB has no mapping entry, so the line above set it unchanged; this step then
        // overwrites it with NVARCHAR2 and a length of 32767.
        if (isObOracle && !dbType.isPrior(DbType.OBORACLE_2250) && "NCLOB".equals(dataType)) {
            // 转换 NCLOB，2250 开始支持
            column.setDataType("NVARCHAR2");
            column.setDataLength(32767L);
            ChangeUtils.info(
                    ObjectType.TABLE,
                    column.getSchemaObjectName(),
                    ChangeInfo.ChangeType.CONVERT,
                    wrappedName + " " + dataType + " -> NVARCHAR2(32767)"
            );
        }
        // This step logs a mapped type, for example `"C" LONG -> "C" CLOB`. FLOAT is excluded
        // because its conversion, when there is one, is logged below together with the new
        // precision.
        if (COLUMN_TYPE_MAPPING.containsKey(dataType) && !"FLOAT".equals(dataType)) {
            ChangeUtils.info(
                    ObjectType.TABLE,
                    column.getSchemaObjectName(),
                    ChangeInfo.ChangeType.CONVERT,
                    wrappedName + " " + dataType + " -> " + wrappedName + " " + column.getDataType()
            );
        }

        // Before 2230, FLOAT has already become NUMBER. Its precision is then scaled by
        // FLOAT_TO_NUMBER_FACTOR, and intValue truncates any fraction.
        if (isObOracle && dbType.isPrior(DbType.OBORACLE_2230) && "FLOAT".equals(dataType)) {
            dataPrecision = SqlConst.FLOAT_TO_NUMBER_FACTOR.multiply(BigDecimal.valueOf(dataPrecision)).intValue();
            column.setDataPrecision(dataPrecision);
            ChangeUtils.info(
                    ObjectType.TABLE,
                    column.getSchemaObjectName(),
                    ChangeInfo.ChangeType.CONVERT,
                    wrappedName + " FLOAT -> " + wrappedName + " " + column.getDataType() + "(" + dataPrecision + ")"
            );
        }

        return column;
    }

    /**
     * This returns the same static map instance that the converter reads, not a copy.
     */
    public static Map<String, String> getCOLUMN_TYPE_MAPPING() {
        return COLUMN_TYPE_MAPPING;
    }
}

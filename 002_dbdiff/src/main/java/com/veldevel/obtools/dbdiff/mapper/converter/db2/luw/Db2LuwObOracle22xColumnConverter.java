/*
 * Converts one DB2 LUW column description into an ObOracle 2.2 column by copying its basic
 * attributes and then translating hidden and generated flags, defaults, FOR BIT DATA types, string
 * length units, GRAPHIC types and TIMESTAMP precision. Each translation that drops or rewrites
 * something is reported through ChangeUtils as a DISCARD or CONVERT entry keyed by the table name.
 * Several branches rewrite the data type, length or scale on the source object itself rather than
 * on the target. Both objects are then handed to the inherited doTranslate, so the order of these
 * rewrites decides what that final step sees.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.luw;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.db2.AbstractDb2ObOracle22xColumnConverter;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwColumn;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSequence;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.metadata.Type;

/**
 * DB2 LUW 10.5 to ObOracle 2.2 表字段属性转换
 * @see Db2LuwColumn
 * @see ObOracle22xColumn
 */
@Conversion(
        sourceDbType = DbType.DB2LUW_1050,
        targetDbType = DbType.OBORACLE_22
)
public class Db2LuwObOracle22xColumnConverter extends AbstractDb2ObOracle22xColumnConverter<Db2LuwColumn, ObOracle22xColumn> {

    public Db2LuwObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Orika entry point: the destination type and mapping context are ignored, so every Orika
     * mapping goes through convertByRule.
     */
    @Override
    public ObOracle22xColumn convert(Db2LuwColumn source, Type<? extends ObOracle22xColumn> destinationType, MappingContext mappingContext) {
        return convertByRule(source);
    }

    @Override
    public ObOracle22xColumn convertByRule(Db2LuwColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        DbType originDbType = source.getOriginDbType();
        String schemaName = source.getSchemaName();
        // The trimmed original DB2 type is kept for the branch tests and log texts below; later
        // setDataType calls on source do not change this local, so the GRAPHIC test still sees the
        // DB2 name.
        String dataType = source.getDataType().trim();

        // A fresh target schema is built per column from the source's global settings, db type and
        // schema name; the origin db type is copied so the target carries the same version
        // information as the source.
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(originDbType);
        ObOracle22xColumn target = new ObOracle22xColumn(schema);
        target.setObjectName(source.getObjectName());
        target.setColumnName(source.getColumnName());
        target.setNullable(source.getNullable());
        target.setColumnComment(source.getColumnComment());
        target.setOrdinalPosition(source.getOrdinalPosition());


        // Both names are read only after the object and column names are set, and every change
        // message below is prefixed with them.
        String columnName = target.getWrappedName();
        String objectName = target.getSchemaObjectName();

        // 是否隐藏字段转换
        if (StringUtils.isNotBlank(source.getHidden())) {
            target.setHiddenColumn("YES");
        }
        // 虚拟/生成字段转换
        if (StringUtils.isNotBlank(source.getGenerated())) {
            // 虚拟/生成字段存在自增时 向 changeInfo 添加警告日志
            target.setVirtualColumn("YES");
            String generatedExpr = source.getText();
            Db2LuwSequence identityExpr = source.getIdentityExpr();
            // Identity generation is dropped; the warning records the original identity clause and
            // a commented CREATE SEQUENCE statement rebuilt from the same sequence object.
            if (identityExpr != null) {
                ChangeUtils.warn(ObjectType.TABLE,
                        objectName,
                        ChangeInfo.ChangeType.DISCARD,
                        columnName + source.getGenerateMapping().get(source.getGenerated())
                                + identityExpr.buildIdentityGrammar() + " -> [NULL]",
                        "-- CREATE SEQUENCE xxx" + identityExpr.buildSequenceGrammar());
            }
            if (generatedExpr != null) {
                // Every "AS " occurrence is removed, not only a leading one; for example "AS (A +
                // B)" becomes "(A + B)".
                target.setColumnDefault(generatedExpr.replace("AS ", ""));
            }

            // Row-begin, row-end, transaction-start-id and row-change-timestamp markers are only
            // reported as discarded; the virtual flag and default set above stay in place.
            if ("Y".equals(source.getRowBegin())) {
                ChangeUtils.warn(ObjectType.TABLE,
                        objectName,
                        ChangeInfo.ChangeType.DISCARD,
                        columnName + " AS ROW BEGIN -> [NULL]");
            }
            if ("Y".equals(source.getRowEnd())) {
                ChangeUtils.warn(ObjectType.TABLE,
                        objectName,
                        ChangeInfo.ChangeType.DISCARD,
                        columnName + " AS ROW END -> [NULL]");
            }
            if ("Y".equals(source.getTransactionStartId())) {
                ChangeUtils.warn(ObjectType.TABLE,
                        objectName,
                        ChangeInfo.ChangeType.DISCARD,
                        columnName + " AS TRANSACTION START ID -> [NULL]");
            }
            if ("Y".equals(source.getRowChangeTimestamp())) {
                ChangeUtils.warn(ObjectType.TABLE,
                        objectName,
                        ChangeInfo.ChangeType.DISCARD,
                        columnName + " FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP -> [NULL]");
            }
        } else {
            String columnDefault = source.getColumnDefault();
            if (columnDefault != null) {
                columnDefault = columnDefault.trim();
                // 不支持的值时, 直接设置为null
                if (UNSUPPORTED_DEFAULTS.contains(columnDefault)) {
                    ChangeUtils.info(ObjectType.TABLE,
                            objectName,
                            ChangeInfo.ChangeType.DISCARD,
                            columnName + " DEFAULT " + columnDefault + " -> [NULL]");
                } else {
                    // 默认值BOOLEAN类型处理
                    if ("BOOLEAN".equalsIgnoreCase(dataType)) {
                        // BOOLEAN defaults become numeric literals: "TRUE" becomes "1" and "false"
                        // becomes "0"; other values pass through unchanged.
                        if ("true".equalsIgnoreCase(columnDefault)) {
                            columnDefault = String.valueOf(1);
                        } else if ("false".equalsIgnoreCase(columnDefault)) {
                            columnDefault = String.valueOf(0);
                        }
                    }
                    // A default without an entry in DEFAULT_MAPPING is kept as it is.
                    target.setColumnDefault(DEFAULT_MAPPING.getOrDefault(columnDefault, columnDefault));
                }
            }
        }

        String changedInfo = null;
        // 字段类型为 CHAR, VARCHAR 且非可读字符
        boolean isCodePageUsed = source.getCodePage() == 0;
        Long dataLength = source.getDataLength();
        if (isCodePageUsed) {
            if ("CHARACTER".equals(dataType)) {
                // The new type is written onto source, which is the object passed to doTranslate
                // at the end.
                source.setDataType("RAW");
                changedInfo = dataType + "(" + dataLength + ") FOR BIT DATA -> " + "RAW" + "(" + dataLength + ")";
            } else if ("VARCHAR".equals(dataType)) {
                // Binary VARCHAR below 2000 bytes maps to RAW, otherwise to BLOB; for example
                // VARCHAR(100) becomes RAW(100) and VARCHAR(3000) becomes BLOB.
                if (source.getDataLength() < 2000) {
                    source.setDataType("RAW");
                    changedInfo = dataType + "(" + dataLength + ") FOR BIT DATA -> " + "RAW" + "(" + dataLength + ")";
                } else {
                    source.setDataType("BLOB");
                    changedInfo = dataType + "(" + dataLength + ") FOR BIT DATA -> " + "BLOB";
                }
            } else if ("LONG VARCHAR".equals(dataType)) {
                source.setDataType("BLOB");
                changedInfo = dataType + " FOR BIT DATA -> " + "BLOB";
            }
        } else if ("CHARACTER".equals(dataType) || "VARCHAR".equals(dataType)) {
            // 获取映射到unit - bytes/code points
            Long unitsLength = source.getStringUnitsLength();
            String typeStringUnits = source.getTypeStringUnits();
            String targetDataType = "CHARACTER".equals(dataType)
                    ? "CHAR" : "VARCHAR2";

            // 版本 10.5 以后的LUW数据库支持bytes/code points
            if (DbType.DB2LUW_1050.isSubsequent(originDbType)) {
                changedInfo = dataType + "(" + dataLength + ") -> ";
            } else {
                changedInfo = dataType + "(" + unitsLength + " " + typeStringUnits + ") -> ";
            }

            // With CODEUNITS32 the length becomes the character count and the column is
            // character-semantics; for example CHARACTER(10 CODEUNITS32) becomes CHAR(10 CHAR).
            // Any other unit keeps the byte length with byte semantics.
            if ("CODEUNITS32".equals(typeStringUnits)) {
                source.setDataLength(unitsLength);
                target.setCharUsed("C");    // LUW默认 Character
                changedInfo += targetDataType + "(" + unitsLength + " CHAR)";
            } else {
                source.setDataLength(dataLength);
                target.setCharUsed("B");
                changedInfo += targetDataType + "(" + dataLength + " BYTE)";
            }
        }
        // The message is logged and then cleared so the GRAPHIC block below starts from null and
        // cannot log it a second time.
        if (changedInfo != null) {
            ChangeUtils.info(ObjectType.TABLE,
                    objectName,
                    ChangeInfo.ChangeType.CONVERT,
                    columnName + " " + changedInfo);
            changedInfo = null;
        }

        // 字段类型GRAPHIC 和 VARGRAPHIC
        if ("GRAPHIC".equals(dataType) || "VARGRAPHIC".equals(dataType)) {
            Long unitsLength = dataLength;
            String typeStringUnits = "";

            // later LUW versions can set BYTES and CODEPOINTS
            if (!DbType.DB2LUW_1010.isPriorFrom(originDbType)) {
                unitsLength = source.getStringUnitsLength();
                typeStringUnits = " " + source.getTypeStringUnits();
            }

            target.setCharLength(unitsLength);
            target.setCharUsed("C");       // LUW默认 Character
            // Example for the older-version path: VARGRAPHIC(20) is reported as "VARGRAPHIC(20) ->
            // NVARCHAR2(20)", and the target is given a character length of 20.
            changedInfo = dataType + "(" + unitsLength + typeStringUnits;
            if ("GRAPHIC".equals(dataType)) {
                changedInfo += ") -> NCHAR(" + unitsLength + ")";
            } else if ("VARGRAPHIC".equals(dataType)) {
                changedInfo += ") -> NVARCHAR2(" + unitsLength + ")";
            }
        }
        if (changedInfo != null) {
            ChangeUtils.info(ObjectType.TABLE,
                    objectName,
                    ChangeInfo.ChangeType.CONVERT,
                    columnName + " " + changedInfo);
            changedInfo = null;
        }

        // The type is read again from source instead of reusing dataType; the rewrites above only
        // produce RAW or BLOB, so they do not affect this TIMESTAMP test.
        String type = source.getDataType()
                .trim();
        Integer scale = source.getDataScale();
        // DB2中的TIMESTAMP只有TIMESTAMP(N), 没有TIMESTAMP WITH LOCAL TIME ZONE/TIMESTAMP WITH TIME ZONE
        if ("TIMESTAMP".equalsIgnoreCase(type)) {
            // Scale 0 maps to DATE and a positive scale is capped at 9; for example TIMESTAMP(6)
            // stays TIMESTAMP(6), while TIMESTAMP(12) becomes TIMESTAMP(9) with a warning. A null
            // scale leaves the column untouched.
            if (scale != null) {
                if (scale == 0) {
                    source.setDataType("DATE");
                } else if (scale > 0) {
                    source.setDataType("TIMESTAMP(" + Math.min(9, scale) + ")");
                }
                // Length and scale are zeroed because the precision now lives inside the type
                // string itself.
                source.setDataLength(0L);
                source.setDataScale(0);
                if (scale > 9) {
                    // warning
                    ChangeUtils.warn(ObjectType.TABLE,
                            objectName,
                            ChangeInfo.ChangeType.CONVERT,
                            columnName + " " + dataType + "(" + scale + ") -> " + "TIMESTAMP(9)");
                }
            }
        }
        // The inherited translation receives both the partly filled target and the source as
        // rewritten above.
        return super.doTranslate(target, source);
    }
}

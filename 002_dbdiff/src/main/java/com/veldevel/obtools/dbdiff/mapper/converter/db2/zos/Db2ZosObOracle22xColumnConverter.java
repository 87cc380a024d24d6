/*
 * Converts one DB2 z/OS column into an OceanBase Oracle-mode column. It copies the basic fields
 * and the hidden flag, then settles the default by its default type. Constant defaults are kept or
 * dropped, and identity or generated defaults are discarded with a warning. It reports FOR BIT
 * DATA character columns as a byte-length conversion. The final type translation is handed to the
 * shared DB2 Oracle-mode base through doTranslate.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.db2.AbstractDb2ObOracle22xColumnConverter;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosColumn;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosSequence;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

@Conversion(
        sourceDbType = DbType.DB2ZOS_1000,
        targetDbType = DbType.OBORACLE_22
)
public class Db2ZosObOracle22xColumnConverter extends AbstractDb2ObOracle22xColumnConverter<Db2ZosColumn, ObOracle22xColumn> {

    public Db2ZosObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xColumn convertByRule(Db2ZosColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xColumn column = new ObOracle22xColumn(schema);
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        // Nullable and comment are passed through unchanged, unlike the MySQL-mode converter,
        // which rewrites nullable to YES/NO.
        column.setNullable(source.getNullable());
        column.setColumnComment(source.getColumnComment());
        column.setOrdinalPosition(source.getOrdinalPosition());


        // Only hidden value "P" marks the column hidden.
        if ("P".equals(source.getHidden())) {
            column.setHiddenColumn("YES");
        }

        String defaultType = source.getDefaultType();
        // The mapped text is used only inside the discard messages below.
        String generateType = source.getGenerateMapping().get(defaultType);

        if ("B".equals(defaultType) || "Y".equals(defaultType)) {
            String columnDefault = source.getColumnDefault();
            // A default listed in UNSUPPORTED_DEFAULTS is dropped with an info change. Any other
            // default goes through DEFAULT_MAPPING, falling back to its own text.
            if (UNSUPPORTED_DEFAULTS.contains(columnDefault)) {
                ChangeUtils.info(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        column.getWrappedName() + " DEFAULT " + columnDefault + " -> [NULL]");
            } else {
                column.setColumnDefault(DEFAULT_MAPPING.getOrDefault(columnDefault, columnDefault));
            }
        } else if ("I".equals(defaultType) || "J".equals(defaultType)) {
            Db2ZosSequence identityExpr = source.getIdentityExpr();
            // The identity clause is discarded with a warning, and a commented CREATE SEQUENCE
            // line carries the sequence options. No warning is logged when the identity expression
            // is null.
            if (identityExpr != null) {

                ChangeUtils.warn(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        column.getWrappedName() + generateType + identityExpr.buildIdentityGrammar() + " -> [NULL]",
                        "-- CREATE SEQUENCE xxx " + identityExpr.buildSequenceGrammar());
            }
        } else {
            // Every other default type, null included, is reported as a discarded generated
            // default.
            ChangeUtils.warn(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    column.getWrappedName() + generateType + " -> [NULL]");
        }

        String dataType = source.getDataType().trim();
        if ("CHARACTER".equals(dataType) || "CHAR".equals(dataType) || "VARCHAR".equals(dataType)) {
            String foreignKey = source.getForeignKey();
            // A foreign key flag of "B" on a CHAR, CHARACTER or VARCHAR column is reported as FOR BIT DATA
            // converted to a byte-length type. The column itself is not altered here.
            if (StringUtils.isNotBlank(foreignKey) && "B".equals(foreignKey.trim())) {
                Long dataLength = source.getDataLength();
                ChangeUtils.info(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        column.getWrappedName() + " " + dataType + "(" + source.getDataLength() + ") FOR BIT DATA"
                                + " -> " + COLUMN_TYPE_MAPPING.getOrDefault(dataType, dataType) + " (" + dataLength + " BYTE)");
            }
        }

        // The partly filled column and the source go to the base class's doTranslate, and its
        // result is what the caller receives.
        return super.doTranslate(column, source);
    }
}

/*
 * Builds an ObOracle22xColumn from a DB2 for IBM i column: basic attributes are copied under a new
 * schema object, the default is rewritten or discarded with the parent's tables, identity columns
 * and character columns with CCSID 65536 produce ChangeUtils entries, and the parent's doTranslate
 * then maps the type. Only the default is altered here; the identity and CCSID checks only log.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.ibmi;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.db2.AbstractDb2ObOracle22xColumnConverter;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiColumn;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiSequence;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.metadata.Type;

@Conversion(sourceDbType = DbType.DB2IBMI_61, targetDbType = DbType.OBORACLE_22)
public class Db2IbmiObOracle22xColumnConverter
        extends AbstractDb2ObOracle22xColumnConverter<Db2IbmiColumn, ObOracle22xColumn> {

    public Db2IbmiObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Same as the inherited convert: destination type and mapping context are ignored and the
     * result comes only from convertByRule.
     */
    @Override
    public ObOracle22xColumn convert(Db2IbmiColumn source,
                                     Type<? extends ObOracle22xColumn> destinationType,
                                     MappingContext mappingContext) {
        return this.convertByRule(source);
    }

    @Override
    public ObOracle22xColumn convertByRule(Db2IbmiColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // Each call builds a new schema object from the source's global settings, database type
        // and schema name for the column to hang under.
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        // keep the origin database type
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xColumn column = new ObOracle22xColumn(schema);
        // init basic info
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setNullable(source.getNullable());
        // The raw default is copied first. It is replaced below only when HAS_DEFAULT is "Y": by
        // NULL if the trimmed value is unsupported, otherwise by its mapped value.
        column.setColumnDefault(source.getColumnDefault());
        column.setColumnComment(source.getColumnComment());
        column.setOrdinalPosition(source.getOrdinalPosition());
        column.setHiddenColumn(source.getHidden());
        // process column default
        if ("Y".equals(source.getHasDefault())) {
            // With HAS_DEFAULT "Y", a null default stays null; " CURRENT DATE " is trimmed and
            // becomes CURRENT_DATE, while USER is dropped with a DISCARD note.
            String columnDefault = source.getColumnDefault();
            if (columnDefault != null) {
                columnDefault = columnDefault.trim();
                if (UNSUPPORTED_DEFAULTS.contains(columnDefault)) {
                    column.setColumnDefault(null);
                    ChangeUtils.info(ObjectType.TABLE,
                            column.getSchemaObjectName(),
                            ChangeInfo.ChangeType.DISCARD,
                            column.getWrappedName() + " DEFAULT " + columnDefault + " -> [NULL]");
                } else {
                    column.setColumnDefault(
                            DEFAULT_MAPPING.getOrDefault(columnDefault, columnDefault));
                }
            }
        }
        // process IDENTITY
        Db2IbmiSequence identityExpr = source.getIdentityExpr();
        // The identity clause is not carried into the column; the warning shows the dropped
        // clause, using getGenerateMapping keyed by HAS_DEFAULT, and suggests a CREATE SEQUENCE
        // built from the identity definition.
        if (identityExpr != null) {
            ChangeUtils.warn(ObjectType.TABLE, column.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    column.getWrappedName()
                            + source.getGenerateMapping().get(source.getHasDefault())
                            + identityExpr.buildIdentityGrammar() + " -> [NULL]",
                    "-- CREATE SEQUENCE xxx " + identityExpr.buildSequenceGrammar());
        }
        // report FOR BIT DATA columns
        String dataType = source.getDataType().trim();
        if (("CHARACTER".equals(dataType) || "VARCHAR".equals(dataType))) {
            Integer ccsid = source.getCcsid();
            // Only a note is added; the type itself is still converted in doTranslate.
            // COLUMN_TYPE_MAPPING has no entry for these two types, so the note shows the source
            // name, e.g. "VARCHAR(20) FOR BIT DATA -> VARCHAR(20 BYTE)".
            if (ccsid != null && ccsid == 65536) {
                Long dataLength = source.getDataLength();
                ChangeUtils.info(ObjectType.TABLE,
                        column.getSchemaObjectName(),
                        ChangeInfo.ChangeType.CONVERT,
                        column.getWrappedName()
                                + " " + dataType + "(" + source.getDataLength() + ") FOR BIT DATA" +
                                " -> " +
                                COLUMN_TYPE_MAPPING.getOrDefault(dataType, dataType) +
                                "(" + dataLength + " BYTE)");
            }
        }
        // doTranslate runs last and returns this same column with its type, length, precision and
        // scale set.
        return super.doTranslate(column, source);
    }

}

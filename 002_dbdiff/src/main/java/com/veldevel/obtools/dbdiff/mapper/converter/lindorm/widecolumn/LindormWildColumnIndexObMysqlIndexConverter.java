/*
 * Converts a Lindorm wide-column index model into an OceanBase MySQL 1.4.x index model. Only
 * secondary indexes go through. Any other index type is reported as discarded and null is
 * returned. A kept index copies its schema details, object name, index name and columns.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.lindorm.widecolumn;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Locale;

/**
 * {@link LindormWildColumnIndex} -> {@link ObMySql14xIndex}
 */
@Conversion(sourceDbType = DbType.LINDORM_WILDCOLUMN_2536, targetDbType = DbType.OBMYSQL_14)
public class LindormWildColumnIndexObMysqlIndexConverter extends AbstractRuleBasedConverter<LindormWildColumnIndex, ObMySql14xIndex> {


    /**
     * Passes the rule context to the rule-based base class.
     */
    public LindormWildColumnIndexObMysqlIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xIndex convertByRule(LindormWildColumnIndex source) {

        // The type check ignores case. A non-secondary index gets a DISCARD warning that rebuilds
        // its create statement with the lower-cased type and joined columns, and the caller
        // receives null.
        if (!"SECONDARY".equalsIgnoreCase(source.getIndexType())) {
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , source.getSchemaObjectName()
                    , ChangeInfo.ChangeType.DISCARD
                    , "create " + source.getIndexType().toLowerCase(Locale.getDefault()) + " index " + source.getIndexName() + " on " + source.getSchemaObjectName() + source.joinIndexColumns() + " -> NULL"
            );
            return null;
        }

        // Global config, db type and schema name come from the index itself, not from a separate
        // schema object.
        Global global = source.getGlobal();

        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema targetSchema = new ObMySql14xSchema(global, dbType, schemaName);
        targetSchema.setOriginDbType(source.getOriginDbType());
        ObMySql14xIndex target = new ObMySql14xIndex(targetSchema);
        target.setObjectName(source.getObjectName());

        target.setIndexName(source.getIndexName());
        // The source index columns are appended in their order to the target's index column list.
        target.getIndexColumns().addAll(source.getIndexColumns());
        return target;
    }
}

/*
 * Converts one DB2 LUW index into an ObMySql14xIndex. Names and comment are copied, the index is
 * marked UNIQUE when uniqueness is U, and it is marked LOCAL when the index or its table is
 * partitioned. Each key column's order code is expanded through COLUMN_ORDER_MAPPING, and orders
 * listed in UNSUPPORTED_COLUMN_ORDERS are forced to ASC with a CONVERT record. The KeyColumn
 * objects are updated in place and added to the target's column list in source order.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Conversion(sourceDbType = DbType.DB2LUW_1050, targetDbType = DbType.OBMYSQL_14)
public class Db2LuwObMySql14xIndexConverter extends AbstractRuleBasedConverter<Db2LuwIndex, ObMySql14xIndex> {

    /**
     * Expanded order names that have no target form; a key column with one of these is rewritten
     * to ASC.
     */
    private static final List<String> UNSUPPORTED_COLUMN_ORDERS = new ArrayList<>();
    private static final Map<String, String> COLUMN_ORDER_MAPPING;

    static {
        UNSUPPORTED_COLUMN_ORDERS.add("DESC");
        UNSUPPORTED_COLUMN_ORDERS.add("RANDOM");
        UNSUPPORTED_COLUMN_ORDERS.add("INCLUDE");
    }

    static {
        COLUMN_ORDER_MAPPING = new HashMap<>();
        COLUMN_ORDER_MAPPING.put("A", "ASC");
        COLUMN_ORDER_MAPPING.put("D", "DESC");
        COLUMN_ORDER_MAPPING.put("R", "RANDOM");
        COLUMN_ORDER_MAPPING.put("I", "INCLUDE");
    }

    public Db2LuwObMySql14xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xIndex convertByRule(Db2LuwIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        ObMySql14xIndex target = new ObMySql14xIndex(schema);
        target.setObjectName(source.getObjectName());
        target.setIndexName(source.getIndexName());
        target.setIndexSchema(source.getIndexSchema());
        target.setIndexComment(source.getIndexComment());
        // Any other uniqueness value leaves the index type unset.
        if ("U".equals(source.getUniqueness())) {
            target.setIndexType("UNIQUE");
        }
        if (source.getIndexPartition() != null || source.isTablePartitioned()) {
            target.setLocality("LOCAL");
        }

        String objectName = target.getSchemaObjectName();
        Collection<KeyColumn> indexColumns = source.getIndexColumns();
        for (KeyColumn indexColumn : indexColumns) {
            String columnName = indexColumn.getColumnName();
            String columnOrder = indexColumn.getColumnOrder();
            // For example, D becomes DESC and is then reset to ASC, with the log line COL DESC ->
            // COL ASC.
            columnOrder = COLUMN_ORDER_MAPPING.getOrDefault(columnOrder, columnOrder);
            if (UNSUPPORTED_COLUMN_ORDERS.contains(columnOrder)) {
                indexColumn.setColumnOrder("ASC");
                // An INCLUDE column becomes an ordinary ascending key column, and the log shows
                // the INCLUDE (...) form it came from.
                if ("INCLUDE".equals(columnOrder)) {
                    ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                        "INCLUDE (" + columnName + ") -> " + columnName + " " + "ASC");
                } else {
                    ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                        columnName + " " + columnOrder + " -> " + columnName + " " + "ASC");
                }
            }
            // Expression key parts keep their text but use backticks in place of double quotes;
            // the log lines above already used the unconverted text.
            if (indexColumn.isExpression()) {
                indexColumn.setColumnName(columnName.replace('"', '`'));
            }
            // The same KeyColumn object read from the source is added here, carrying the order and
            // name changes made above.
            target.getIndexColumns().add(indexColumn);
        }
        return target;
    }
}

/*
 * Converts one DB2 z/OS index into an OceanBase MySQL-mode index. It copies names and the comment,
 * marks the index UNIQUE or LOCAL from flags on the source, and then forces every key column to
 * ascending order. It logs a CONVERT change for each column that was not already ascending.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

/**
 * Registered for the DB2 z/OS to OceanBase MySQL-mode pair: name, comment, uniqueness and key
 * columns carry over.
 */
@Conversion(sourceDbType = DbType.DB2ZOS_1000, targetDbType = DbType.OBMYSQL_14)
public class Db2ZosObMySql14xIndexConverter extends AbstractRuleBasedConverter<Db2ZosIndex, ObMySql14xIndex> {

    public Db2ZosObMySql14xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 根据规则转换
     *
     * @param source 转换的源对象
     * @return 转换结果
     */
    @Override
    public ObMySql14xIndex convertByRule(Db2ZosIndex source) {
        // A new target schema is built per index, just as the column converter does.
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xIndex index = new ObMySql14xIndex(schema);
        index.setObjectName(source.getObjectName());
        index.setIndexName(source.getIndexName());
        index.setIndexSchema(source.getIndexSchema());
        index.setIndexComment(StringUtils.isBlank(source.getRemarks()) ? null : source.getRemarks());
        // Only "U" sets UNIQUE; for any other uniqueness value the index type stays unset.
        if ("U".equals(source.getUniqueness())) {
            index.setIndexType("UNIQUE");
        }
        // LOCAL is set when either the index itself or its table is partitioned.
        if (source.getIndexPartition() != null || source.isTablePartitioned()) {
            index.setLocality("LOCAL");
        }
        // Key columns keep ascending order only (D descending, R random), as the target takes no
        // other; each change is logged.
        for (KeyColumn indexColumn : source.getIndexColumns()) {
            String columnOrder = indexColumn.getColumnOrder();
            // "A" passes silently. "D" is logged as DESC and every other value, null included, as
            // RANDOM.
            if (!"A".equals(columnOrder)) {
                ChangeUtils.info(ObjectType.TABLE, index.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        indexColumn.getColumnName() + " " + ("D".equals(columnOrder) ? "DESC" : "RANDOM")
                                + " -> " + indexColumn.getColumnName() + " ASC");
            }
            // Every column, including one already marked "A", is rewritten to "ASC". The same
            // KeyColumn object goes into the target list, so the source index's columns also read
            // ASC afterwards.
            indexColumn.setColumnOrder("ASC");
            index.getIndexColumns().add(indexColumn);
        }
        return index;
    }
}

/*
 * Converts a MySQL 5.6 index into an OceanBase Oracle 2.2x index. convertByRule copies the schema,
 * table and index type. It keeps the index name, or builds a new one and warns when duplicate
 * names are disabled. It then rewrites backticks in expression key columns to double quotes and
 * strips prefix lengths through the parent's removeSubParts. A CONVERT warning with the original
 * create statement is logged when any column had a prefix length or the index is FULLTEXT.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.mysql56;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractSubPartDefinitionClearupConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Index;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndex;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * MySQL56 -> ObOracle22x 表索引转换
 *
 */
@Conversion(sourceDbType = DbType.MYSQL_56, targetDbType = DbType.OBORACLE_22)
public class MySql56ObOracle22xIndexConverter
        extends AbstractSubPartDefinitionClearupConverter<MySql56Index, ObOracle22xIndex> {

    public MySql56ObOracle22xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 执行转换逻辑
     *
     * @param source 源对象
     * @return 转换后对象
     */
    @Override
    public ObOracle22xIndex convertByRule(MySql56Index source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        String indexType = source.getIndexType();

        ObOracle22xIndex target = new ObOracle22xIndex(schema);
        target.setObjectName(source.getObjectName());
        // The index type is copied unchanged, FULLTEXT included; FULLTEXT only affects whether the
        // warning below is logged.
        target.setIndexType(indexType);

        String indexName = source.getIndexName();
        // With this flag set, the name is rebuilt from the schema, table and column names. For
        // example, schema shop, table orders and columns A, B give IDX_SHOP_ORDERS_A_B, uppercased
        // with the root locale.
        if (global.isDisableDuplicated()) {
            // 重新生成索引名称
            // 规则: idx_库名_表名_索引字段
            String newIndexName = "idx_"
                    + source.getSchemaName()
                    + '_' + source.getObjectName()
                    + '_' + source.getIndexColumns().stream().map(KeyColumn::getColumnName)
                    .collect(Collectors.joining("_"));
            target.setIndexName(newIndexName.toUpperCase(Locale.ROOT));

            // Inside this branch the rename is reported every time, even when the generated name
            // matches the old one.
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , target.getSchemaObjectName()
                    , ChangeInfo.ChangeType.CONVERT
                    , "INDEX `" + indexName + "` -> INDEX \"" + target.getIndexName() + "\""
            );
        } else {
            target.setIndexName(indexName);
        }

        // peek changes the KeyColumn objects taken from the source as it goes: in expression
        // columns, MySQL backticks become Oracle double quotes, so `a`+1 becomes "a"+1. The new
        // ArrayList holds those same objects.
        Collection<KeyColumn> keyColumns = source.getIndexColumns()
                .stream()
                .peek(s -> {
                    if (s.isExpression()) {
                        s.setColumnName(s.getColumnName().replace("`", "\""));
                    }
                })
                .collect(Collectors.toCollection(ArrayList::new));

        // This must be computed before removeSubParts clears the sub-parts; afterwards every
        // column would report none.
        boolean isChanged = keyColumns.stream().anyMatch(e -> StringUtils.isNotBlank(e.getSubPart()));
        // 索引类型转换
        StringBuilder origin = new StringBuilder("create");
        // FULLTEXT索引不兼容
        if ("FULLTEXT".equalsIgnoreCase(indexType)) {
            origin.append(" fulltext");
            // Same as setting isChanged to true: a FULLTEXT index is always reported.
            isChanged |= true;
        }
        // The original statement is built while the key columns still carry their sub-parts.
        // removeSubParts, on the next step, clears them on the objects obtained from the source.
        origin.append(" index ").append(source.getWrappedIndexName());
        origin.append(" on ").append(source.getSchemaObjectName()).append(source.joinIndexColumns());

        target.getIndexColumns().addAll(removeSubParts(keyColumns));

        // The message pairs the original statement with the target's CREATE INDEX, built from the
        // cleaned columns and the possibly renamed index.
        if (isChanged) {
            String schemaObjectName = target.getSchemaObjectName();
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , schemaObjectName
                    , ChangeInfo.ChangeType.CONVERT
                    , origin + " -> CREATE INDEX " + target.getWrappedIndexName() + " ON " + schemaObjectName + target.joinIndexColumns()
            );
        }

        return target;
    }

}

/*
 * Converts a MySQL 5.6 unique key into an OceanBase Oracle 2.2x unique key. convertByRule builds
 * the schema and target. When duplicate names are disabled, it regenerates the constraint name
 * from the schema, table and columns. It then copies the key columns, stripping prefix lengths
 * through removeSubParts. A rename and a prefix removal each log a CONVERT warning.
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
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56UniqueKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xUniqueKey;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * MySQL56 -> ObOracle22x 表唯一键转换
 *
 */
@Conversion(sourceDbType = DbType.MYSQL_56, targetDbType = DbType.OBORACLE_22)
public class MySql56ObOracle22xUniqueKeyConverter
        extends AbstractSubPartDefinitionClearupConverter<MySql56UniqueKey, ObOracle22xUniqueKey> {

    public MySql56ObOracle22xUniqueKeyConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 执行转换逻辑
     *
     * @param source 源对象
     * @return 转换后对象
     */
    @Override
    public ObOracle22xUniqueKey convertByRule(MySql56UniqueKey source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xUniqueKey target = new ObOracle22xUniqueKey(schema);
        target.setObjectName(source.getObjectName());

        String constraintName = source.getConstraintName();
        // Unlike the primary key converter, every unique key is renamed when the flag is set,
        // whatever its original name.
        if (global.isDisableDuplicated()) {
            // 重新生成UK名称
            // 规则: uk_库名_表名_唯一键字段, 超过128个字符时改用 uk_库名_表名_UUID
            String newConstraintName = "uk_"
                    + source.getSchemaName()
                    + '_' + source.getObjectName()
                    + '_' + source.getConstraintColumns().stream().map(KeyColumn::getColumnName)
                    .collect(Collectors.joining("_"));
            // For example, schema shop, table orders and columns A and B give UK_SHOP_ORDERS_A_B.
            // Past 128 characters, the column part is replaced by a random UUID, so the name then
            // differs on every call.
            if (newConstraintName.length() > 128) {
                newConstraintName = "uk_"
                        + source.getSchemaName()
                        + '_' + source.getObjectName()
                        + '_' + UUID.randomUUID();
            }
            // The name is uppercased in the JVM default locale, and the rename is reported even
            // when the result matches the original.
            target.setConstraintName(newConstraintName.toUpperCase(Locale.getDefault()));
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , target.getSchemaObjectName()
                    , ChangeInfo.ChangeType.CONVERT
                    , "CONSTRAINT `" + constraintName + "` UNIQUE -> CONSTRAINT \"" + target.getConstraintName() + "\" UNIQUE"
            );
        } else {
            target.setConstraintName(constraintName);
        }

        Collection<KeyColumn> keyColumns = source.getConstraintColumns();
        // 检查唯一键字段是否存在前缀索引
        boolean hasSubPart = keyColumns.stream().anyMatch(e -> StringUtils.isNotBlank(e.getSubPart()));

        // Captured before removeSubParts clears the sub-parts on these key columns; only the
        // warning below reads it.
        StringBuilder originColumns = source.joinConstraintColumns();
        // 存在前缀索引时移除subPart
        if (hasSubPart) {
            target.getConstraintColumns().addAll(removeSubParts(keyColumns));
        } else {
            target.getConstraintColumns().addAll(keyColumns);
        }

        // This is logged only when at least one column had a prefix length; a rename above has its
        // own warning.
        if (hasSubPart) {
            StringBuilder origin = new StringBuilder();
            origin.append("UNIQUE").append(originColumns);
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , target.getSchemaObjectName()
                    , ChangeInfo.ChangeType.CONVERT
                    , origin + " -> UNIQUE" + target.joinConstraintColumns()
            );
        }

        return target;
    }

}

/*
 * Converts a MySQL 5.6 primary key into an OceanBase Oracle 2.2x primary key. convertByRule builds
 * the schema and target, renames a key named PRIMARY when duplicate names are disabled, and copies
 * the key columns. Prefix lengths on those columns are stripped through removeSubParts. A rename
 * and a prefix removal each log their own CONVERT warning.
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
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56PrimaryKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xPrimaryKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Locale;

/**
 * MySQL56 -> ObOracle22x 表主键转换
 *
 */
@Conversion(sourceDbType = DbType.MYSQL_56, targetDbType = DbType.OBORACLE_22)
public class MySql56ObOracle22xPrimaryKeyConverter
        extends AbstractSubPartDefinitionClearupConverter<MySql56PrimaryKey, ObOracle22xPrimaryKey> {

    public MySql56ObOracle22xPrimaryKeyConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 执行转换逻辑
     *
     * @param source 源对象
     * @return 转换后对象
     */
    @Override
    public ObOracle22xPrimaryKey convertByRule(MySql56PrimaryKey source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        String constraintName = source.getConstraintName();

        ObOracle22xPrimaryKey target = new ObOracle22xPrimaryKey(schema);

        target.setObjectName(source.getObjectName());

        // Only a key named exactly PRIMARY is renamed; a key with any other name keeps it even
        // when the flag is on. For example, schema shop and table orders give PK_SHOP_ORDERS,
        // uppercased in the JVM default locale.
        if (global.isDisableDuplicated() && "PRIMARY".equals(constraintName)) {
            // 重新生成PK名称
            // 规则: pk_库名_表名
            String newConstraintName = "pk_"
                    + source.getSchemaName()
                    + '_' + source.getObjectName();
            target.setConstraintName(newConstraintName.toUpperCase(Locale.getDefault()));
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , target.getSchemaObjectName()
                    , ChangeInfo.ChangeType.CONVERT
                    , "PRIMARY KEY -> CONSTRAINT \"" + target.getConstraintName() + "\" PRIMARY KEY"
            );
        } else {
            target.setConstraintName(constraintName);
        }

        Collection<KeyColumn> keyColumns = source.getConstraintColumns();
        // 检查主键字段是否存在前缀索引
        boolean hasSubPart = keyColumns.stream().anyMatch(e -> StringUtils.isNotBlank(e.getSubPart()));
        // The original column text is captured only when a prefix exists, and before
        // removeSubParts clears it. Otherwise it stays null and is only read inside the hasSubPart
        // branch below.
        StringBuilder originColumns = hasSubPart ? source.joinConstraintColumns() : null;

        // 存在前缀索引时移除subPart
        if (hasSubPart) {
            target.getConstraintColumns().addAll(removeSubParts(keyColumns));
        } else {
            target.getConstraintColumns().addAll(keyColumns);
        }

        // This is logged only when at least one column had a prefix length. The rename above, if
        // any, has already logged its own warning.
        if (hasSubPart) {
            StringBuilder origin = new StringBuilder();
            origin.append("PRIMARY KEY").append(originColumns);
            ChangeUtils.warn(
                    ObjectType.TABLE
                    , target.getSchemaObjectName()
                    , ChangeInfo.ChangeType.CONVERT
                    , origin + " -> PRIMARY KEY" + target.joinConstraintColumns()
            );
        }

        return target;
    }

}

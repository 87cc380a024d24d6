/*
 * Converts an OceanBase MySQL primary key into an OceanBase Oracle primary key for the OBMYSQL_14
 * to OBORACLE_22 pair. convertByRule builds a new target schema and key, then copies the table and
 * constraint names. It copies the key columns, sending them through the inherited removeSubParts
 * whenever any of them carries a sub-part. In that case it also records a CONVERT warning against
 * the table.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractSubPartDefinitionClearupConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xPrimaryKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xPrimaryKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;

/**
 * 将 {@link ObMySql14xPrimaryKey} 转换为 {@link ObOracle22xPrimaryKey}
 */
@Conversion(sourceDbType = DbType.OBMYSQL_14, targetDbType = DbType.OBORACLE_22)
public class ObMySql14xObOracle22xPrimaryKeyConverter
        extends AbstractSubPartDefinitionClearupConverter<ObMySql14xPrimaryKey, ObOracle22xPrimaryKey> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql14xObOracle22xPrimaryKeyConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xPrimaryKey convertByRule(ObMySql14xPrimaryKey source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xPrimaryKey target = new ObOracle22xPrimaryKey(schema);
        target.setObjectName(source.getObjectName());
        target.setConstraintName(source.getConstraintName());
        // The column collection is used directly, not copied. When no column has a non-blank
        // sub-part, the same KeyColumn objects are placed into the target's constraint columns.
        Collection<KeyColumn> keyColumns = source.getConstraintColumns();
        boolean hasSubPart = keyColumns.stream().anyMatch(e -> StringUtils.isNotBlank(e.getSubPart()));
        target.getConstraintColumns().addAll(hasSubPart ? removeSubParts(keyColumns) : keyColumns);
        if (hasSubPart) {
            StringBuilder origin = new StringBuilder();
            // The message reads primary key<source columns> -> PRIMARY KEY<target columns>, each
            // side built with its own joinConstraintColumns. The two column lists therefore show
            // what removeSubParts changed.
            origin.append("primary key").append(source.joinConstraintColumns());
            ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    origin + " -> PRIMARY KEY" + target.joinConstraintColumns());
        }
        return target;
    }

}

/*
 * Converts an OceanBase MySQL unique key into an OceanBase Oracle unique key for the OBMYSQL_14 to
 * OBORACLE_22 pair. convertByRule builds a new target schema and key, then copies the table and
 * constraint names. It copies the key columns, routing them through the inherited removeSubParts
 * only when at least one has a non-blank sub-part. That same condition also triggers a CONVERT
 * warning recorded against the table.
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
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xUniqueKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xUniqueKey;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;

/**
 * 将 {@link ObMySql14xUniqueKey} 转换为 {@link ObOracle22xUniqueKey}
 */
@Conversion(sourceDbType = DbType.OBMYSQL_14, targetDbType = DbType.OBORACLE_22)
public class ObMySql14xObOracle22xUniqueKeyConverter
        extends AbstractSubPartDefinitionClearupConverter<ObMySql14xUniqueKey, ObOracle22xUniqueKey> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql14xObOracle22xUniqueKeyConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xUniqueKey convertByRule(ObMySql14xUniqueKey source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xUniqueKey target = new ObOracle22xUniqueKey(schema);
        target.setObjectName(source.getObjectName());
        target.setConstraintName(source.getConstraintName());
        // The column collection is used directly, not copied. Without sub-parts, the target
        // receives the same KeyColumn objects the source returned.
        Collection<KeyColumn> keyColumns = source.getConstraintColumns();
        boolean hasSubPart = keyColumns.stream().anyMatch(e -> StringUtils.isNotBlank(e.getSubPart()));
        target.getConstraintColumns().addAll(hasSubPart ? removeSubParts(keyColumns) : keyColumns);
        if (hasSubPart) {
            StringBuilder origin = new StringBuilder();
            // The message reads unique<source columns> -> UNIQUE<target columns>, each side built
            // with its own joinConstraintColumns. This lets the user compare the column list
            // before and after removeSubParts.
            origin.append("unique").append(source.joinConstraintColumns());
            ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    origin + " -> UNIQUE" + target.joinConstraintColumns());
        }
        return target;
    }

}

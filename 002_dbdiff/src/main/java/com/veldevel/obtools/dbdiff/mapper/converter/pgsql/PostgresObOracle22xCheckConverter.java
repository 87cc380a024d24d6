/*
 * Converts a PostgreSQL CHECK constraint into an OB Oracle CHECK object; the converter framework
 * selects it by the source and target database types in the annotation. convertByRule builds a
 * target schema from the source's settings and copies the constraint and table names. It reduces
 * the PostgreSQL check clause to its bare condition through parseCheckClause. A non-blank comment
 * cannot be carried over, so it is only reported as discarded.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresCheck;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

/**
 * <h1>PostgreSQL 转换为 OB Oracle CHECK对象转换器</h1>
 */
@Conversion(sourceDbType = DbType.PGSQL_10, targetDbType = DbType.OBORACLE_22)
public class PostgresObOracle22xCheckConverter extends AbstractRuleBasedConverter<PostgresCheck, ObOracle22xCheck> {

    public PostgresObOracle22xCheckConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Each call builds its own target schema from the source's global settings, db type and schema
     * name, plus the origin db type, before creating the CHECK object on it.
     */
    @Override
    public ObOracle22xCheck convertByRule(PostgresCheck source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xCheck target = new ObOracle22xCheck(schema);
        target.setConstraintName(source.getConstraintName());
        target.setSearchCondition(parseCheckClause(source.getCheckClause()));
        target.setObjectName(source.getObjectName());

        // Only a non-blank comment raises the DISCARD warning; the target never receives the
        // comment in any case.
        String comment = source.getComment();
        if (StringUtils.isNotBlank(comment)) {
            ChangeUtils.warn(
                    ObjectType.TABLE,
                    target.getSchemaObjectName(),
                    ChangeInfo.ChangeType.DISCARD,
                    target.getConstraintName() + " CHECK COMMENT:" + comment
                            + " -> [NULL]");
        }

        return target;
    }

    /**
     * <h2>取第一个左括号与最后一个右括号之间的内容作为检查条件</h2>
     */
    private String parseCheckClause(String checkClause) {
        // Only the outermost pair is removed: "CHECK ((age > 0))" gives "(age > 0)", and "CHECK (a
        // > 0)" gives "a > 0". Unless the clause contains both a "(" and a ")", it is returned
        // unchanged.
        int index1 = checkClause.indexOf("(");
        int index2 = checkClause.lastIndexOf(")");
        if (index1 != -1 && index2 != -1) {
            return checkClause.substring(index1 + 1, index2);
        }
        return checkClause;
    }

}

/*
 * Maps an OceanBase MySQL column to an OceanBase Oracle column for the OBMYSQL_14 to OBORACLE_22
 * pair named in @Conversion. convertByRule adds no logic of its own. It hands the source straight
 * to the inherited convertInternal of the shared MySQL-to-Oracle column converter, so any change
 * to the mapping belongs there.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractMySqlObOracle22xColumnConverter;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * 将 {@link ObMySql14xColumn obmysql.Column} 转换为 {@link ObOracle22xColumn oborale.Column}
 */
@Conversion(
        sourceDbType = DbType.OBMYSQL_14,
        targetDbType = DbType.OBORACLE_22
)
public class ObMySql14xObOracle22xColumnConverter extends AbstractMySqlObOracle22xColumnConverter<ObMySql14xColumn, ObOracle22xColumn> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql14xObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xColumn convertByRule(ObMySql14xColumn source) {
        return super.convertInternal(source);
    }
}

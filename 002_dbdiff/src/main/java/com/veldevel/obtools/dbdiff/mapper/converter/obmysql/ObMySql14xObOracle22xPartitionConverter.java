/*
 * Maps an OceanBase MySQL table partition to an OceanBase Oracle table partition for the
 * OBMYSQL_14 to OBORACLE_22 pair declared in @Conversion. The class has no fields and no logic of
 * its own. convertByRule passes the source unchanged to convertInternal of the shared
 * MySQL-to-Oracle partition base class, where the actual mapping is done.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractMySqlObOracle22xPartitionConverter;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * 将 {@link ObMySql14xTablePartition obmysql.TablePartition} 转换为 {@link ObOracle22xTablePartition oborale.TablePartition}
 */
@Conversion(
        sourceDbType = DbType.OBMYSQL_14,
        targetDbType = DbType.OBORACLE_22
)
public class ObMySql14xObOracle22xPartitionConverter extends AbstractMySqlObOracle22xPartitionConverter<ObMySql14xTablePartition, ObOracle22xTablePartition> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql14xObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xTablePartition convertByRule(ObMySql14xTablePartition source) {
        return super.convertInternal(source);
    }


}

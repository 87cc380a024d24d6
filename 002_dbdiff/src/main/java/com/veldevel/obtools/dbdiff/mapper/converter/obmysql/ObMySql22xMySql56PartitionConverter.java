/*
 * Maps an OceanBase MySQL table partition to a MySQL 5.6 table partition for the OBMYSQL_22 to
 * MYSQL_56 pair declared in @Conversion, with ObMySql14xTablePartition as the source model.
 * convertByRule adds nothing and forwards the source to convertInternal of
 * AbstractObMySqlMySqlPartitionConverter.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56TablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * 将 {@link ObMySql14xTablePartition obmysql.TablePartition} 转换为 {@link MySql56TablePartition mysql.TablePartition}
 */
@Conversion(
        sourceDbType = DbType.OBMYSQL_22,
        targetDbType = DbType.MYSQL_56
)
public class ObMySql22xMySql56PartitionConverter extends AbstractObMySqlMySqlPartitionConverter<ObMySql14xTablePartition, MySql56TablePartition> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql22xMySql56PartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public MySql56TablePartition convertByRule(ObMySql14xTablePartition source) {
        return super.convertInternal(source);
    }

}

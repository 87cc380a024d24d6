/*
 * Registers the MySQL 5.6 to OceanBase Oracle 2.2x partition conversion through the Conversion
 * annotation. The mapping, the checks and the null result for unusable definitions all come from
 * the parent's convertInternal.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.mysql56;

import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractMySqlObOracle22xPartitionConverter;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56TablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * MySQL -> OceanBase Oracle分区表转换
 *
 */
@Conversion(sourceDbType = DbType.MYSQL_56, targetDbType = DbType.OBORACLE_22)
public class MySql56ObOracle22xPartitionConverter
        extends AbstractMySqlObOracle22xPartitionConverter<MySql56TablePartition, ObOracle22xTablePartition> {

    public MySql56ObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 执行转换逻辑
     *
     * @param source 源对象
     * @return 转换后对象
     */
    @Override
    public ObOracle22xTablePartition convertByRule(MySql56TablePartition source) {
        // Returns null when the parent discards the definition, so callers must handle a missing
        // target.
        return super.convertInternal(source);
    }

}

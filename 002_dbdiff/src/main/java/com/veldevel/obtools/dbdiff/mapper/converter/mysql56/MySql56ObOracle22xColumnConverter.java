/*
 * Registers the MySQL 5.6 to OceanBase Oracle 2.2x column conversion through the Conversion
 * annotation. Each column is handed to the shared MySQL column logic in the parent's
 * convertInternal.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.mysql56;

import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractMySqlObOracle22xColumnConverter;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Column;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * MySQL56 -> ObOracle22x 表字段转换
 *
 */
@Conversion(sourceDbType = DbType.MYSQL_56, targetDbType = DbType.OBORACLE_22)
public class MySql56ObOracle22xColumnConverter extends AbstractMySqlObOracle22xColumnConverter<MySql56Column, ObOracle22xColumn> {

    public MySql56ObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 执行转换逻辑
     *
     * @param source 源对象
     * @return 转换后对象
     */
    @Override
    public ObOracle22xColumn convertByRule(MySql56Column source) {
        // There is no handling specific to version 5.6 here; the result is whatever
        // convertInternal returns.
        return super.convertInternal(source);
    }

}

/*
 * Maps an OceanBase MySQL index to a MySQL 5.6 index for the OBMYSQL_22 to MYSQL_56 pair named in
 * @Conversion, using the ObMySql14xIndex model as its source type. convertByRule only forwards the
 * source to the inherited convertInternal of AbstractObMySqlMySqlIndexConverter.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Index;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * 将 {@link ObMySql14xIndex obmysql.Index} 转换为 {@link MySql56Index mysql.Index}
 */
@Conversion(
        sourceDbType = DbType.OBMYSQL_22,
        targetDbType = DbType.MYSQL_56
)
public class ObMySql22xMySql56IndexConverter extends AbstractObMySqlMySqlIndexConverter<ObMySql14xIndex, MySql56Index> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql22xMySql56IndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public MySql56Index convertByRule(ObMySql14xIndex source) {
        return super.convertInternal(source);
    }
}

package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * Registered for the DB2 z/OS to OceanBase MySQL-mode pair.
 */
@Conversion(sourceDbType = DbType.DB2ZOS_1000, targetDbType = DbType.OBMYSQL_14)
public class Db2ZosObMySql14xIndexConverter extends AbstractRuleBasedConverter<Db2ZosIndex, ObMySql14xIndex> {

    public Db2ZosObMySql14xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 根据规则转换
     *
     * @param source 转换的源对象
     * @return 转换结果
     */
    @Override
    public ObMySql14xIndex convertByRule(Db2ZosIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // A fresh schema per call carries the source's global settings, database type, schema name
        // and origin type.
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        // The index gets only this schema context. No name, columns or uniqueness are copied from
        // the source.
        ObMySql14xIndex index = new ObMySql14xIndex(schema);
        return index;
    }
}

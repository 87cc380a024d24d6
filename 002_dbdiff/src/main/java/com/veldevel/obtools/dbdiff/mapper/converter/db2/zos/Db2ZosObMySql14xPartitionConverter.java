package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * Registered for the DB2 z/OS to OceanBase MySQL-mode pair.
 */
@Conversion(sourceDbType = DbType.DB2ZOS_1000, targetDbType = DbType.OBMYSQL_14)
public class Db2ZosObMySql14xPartitionConverter extends AbstractRuleBasedConverter<Db2ZosTablePartition, ObMySql14xTablePartition> {

    public Db2ZosObMySql14xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 根据规则转换
     *
     * @param source 转换的源对象
     * @return 转换结果
     */
    @Override
    public ObMySql14xTablePartition convertByRule(Db2ZosTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // Each call builds its own schema from the source's settings, database type, schema name
        // and origin type.
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        // No partitioning type, columns or items are copied, so the result carries only the schema
        // context.
        ObMySql14xTablePartition partition = new ObMySql14xTablePartition(schema);
        return partition;
    }
}

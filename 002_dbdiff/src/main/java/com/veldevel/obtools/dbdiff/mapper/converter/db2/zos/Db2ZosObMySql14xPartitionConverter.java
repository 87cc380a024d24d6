package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

/**
 * Registered for the DB2 z/OS to OceanBase MySQL-mode pair. A null return means the table is
 * converted without partitioning.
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
        ObMySql14xTablePartition partition = new ObMySql14xTablePartition(schema);
        partition.setObjectName(source.getObjectName());
        // A partition-by-growth space has no key, and a z/OS range partition ENDING AT includes
        // its limit, which LESS THAN cannot express (as for DB2 LUW's inclusive ENDING): the table
        // is converted without partitioning, with a warning.
        ChangeUtils.warn(ObjectType.TABLE, partition.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                "PARTITION BY " + ("G".equals(source.getPartitionType()) ? "SIZE" : "RANGE") + " (...) -> [NULL]");
        return null;
    }
}

package com.veldevel.obtools.dbdiff.mapper.converter.db2.zos;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

/**
 * Registered for the DB2 z/OS to OceanBase MySQL-mode pair. Only the column's location and name
 * carry over.
 */
@Conversion(
        sourceDbType = DbType.DB2ZOS_1000,
        targetDbType = DbType.OBMYSQL_14
)
public class Db2ZosObMySql14xColumnConverter extends AbstractRuleBasedConverter<Db2ZosColumn, ObMySql14xColumn> {

    public Db2ZosObMySql14xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 根据规则转换
     *
     * @param source 转换的源对象
     * @return 转换结果
     */
    @Override
    public ObMySql14xColumn convertByRule(Db2ZosColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // A new schema is built on every call, so converted columns never share a schema instance.
        // The origin database type is copied onto it as well.
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xColumn column = new ObMySql14xColumn(schema);
        // Type, nullability, default and comment are not copied, so the target holds only its
        // table and column name.
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());

        return column;
    }
}

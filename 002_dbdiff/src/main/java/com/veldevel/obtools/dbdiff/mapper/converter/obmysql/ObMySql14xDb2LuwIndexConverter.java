/*
 * Converts a source index description into a Db2 LUW index model built on a fresh schema object
 * that carries the source's global settings, db type, schema name and origin db type. The index
 * type string alone decides what else is set: UNIQUE and GLOBAL UNIQUE only mark the index unique,
 * while LOCAL and LOCAL UNIQUE attach a LOCAL index partition, flag the table as partitioned and
 * record a CONVERT warning. Any other type yields a plain index carrying just the names, the type
 * and the columns.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractSubPartDefinitionClearupConverter;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwIndex;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwIndexPartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

@Conversion(sourceDbType = DbType.OBMYSQL_3X, targetDbType = DbType.DB2LUW_1050)
public class ObMySql14xDb2LuwIndexConverter extends AbstractSubPartDefinitionClearupConverter<ObMySql14xIndex, Db2LuwIndex> {

    public ObMySql14xDb2LuwIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public Db2LuwIndex convertByRule(ObMySql14xIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // The target gets its own schema object rather than the source's, with the origin db type
        // copied next to the reported db type.
        Db2LuwSchema schema = new Db2LuwSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        Db2LuwIndex target = new Db2LuwIndex(schema);
        String indexType = source.getIndexType();
        target.setObjectName(source.getObjectName());
        target.setIndexName(source.getIndexName());
        target.setIndexType(indexType);
        // Read from the target once and used only as the object key of the warnings in the LOCAL
        // branches.
        String schemaObjectName = target.getSchemaObjectName();
        // Matching ignores case, so "unique" or "Global Unique" also hit this branch; a type
        // matching none of the four strings, for example "NORMAL", leaves uniqueness and index
        // partition unset.
        if ("UNIQUE".equalsIgnoreCase(indexType) || "GLOBAL UNIQUE".equalsIgnoreCase(indexType)) {
            target.setUniqueness("U");
        } else if ("LOCAL".equalsIgnoreCase(indexType)) {
            Db2LuwIndexPartition indexPartition = new Db2LuwIndexPartition(schema);
            indexPartition.setObjectName(source.getObjectName());
            indexPartition.setLocality("LOCAL");
            target.setTablePartitioned(true);
            target.setIndexPartition(indexPartition);
            // Recorded against the TABLE object type as a CONVERT change, pairing the source
            // "local" clause with the Db2 "PARTITIONED" clause it becomes.
            ChangeUtils.warn(ObjectType.TABLE, schemaObjectName, ChangeInfo.ChangeType.CONVERT,
                    "create index " + source.getWrappedIndexName() + " ... local -> "
                            + "CREATE INDEX " + target.getWrappedIndexName() + " ... PARTITIONED");
        } else if ("LOCAL UNIQUE".equalsIgnoreCase(indexType)) {
            Db2LuwIndexPartition indexPartition = new Db2LuwIndexPartition(schema);
            indexPartition.setObjectName(source.getObjectName());
            indexPartition.setLocality("LOCAL");
            target.setTablePartitioned(true);
            // LOCAL UNIQUE combines both effects: the same LOCAL partition as above plus the "U"
            // uniqueness flag.
            target.setUniqueness("U");
            target.setIndexPartition(indexPartition);
            ChangeUtils.warn(ObjectType.TABLE, schemaObjectName, ChangeInfo.ChangeType.CONVERT,
                    "create unique index " + source.getWrappedIndexName() + " ... local -> "
                            + "CREATE UNIQUE INDEX " + target.getWrappedIndexName() + " ... PARTITIONED");
        }
        // Columns are appended to the target's existing list rather than replacing it, and the
        // list then holds the same column objects as the source.
        target.getIndexColumns().addAll(source.getIndexColumns());
        return target;
    }
}

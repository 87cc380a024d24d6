/*
 * Builds an ObKV table model from a Lindorm HBase table model, one target column family per source
 * column family. Each family copies its name, TTL and min/max version settings, then gets a fixed
 * set of four columns and a three-column primary key from fillObKVTableMeta. The source's own
 * columns play no part: every family ends up with the same K/Q/T/V layout. The target table, its
 * schema and every family share one ObKVSchema built from the source schema's global settings, db
 * type and name.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.lindorm.hbase;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.lindorm.hbase.LindormHbaseTable;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVColumn;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVColumnFamily;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVPrimary;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVSchema;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVTable;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.List;

/**
 * 2019 -> 22x
 */
@Conversion(sourceDbType = DbType.LINDORM_HASE_2019, targetDbType = DbType.OBKV_22X)
public class LindormHbaseObKVTableConverter extends AbstractRuleBasedConverter<LindormHbaseTable, ObKVTable> {

    /**
     * Hands the rule context to the rule-based base class; this class keeps no state of its own.
     */
    public LindormHbaseObKVTableConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Returns a new table whose schema copies the source schema's global config, db type and
     * schema name, and whose name is the source table's name.
     */
    @Override
    public ObKVTable convertByRule(LindormHbaseTable source) {
        AbstractSchema schema = source.getSchema();
        Global global = schema.getGlobal();
        DbType dbType = schema.getDbType();
        String schemaName = schema.getSchemaName();
        ObKVSchema targetSchema = new ObKVSchema(global, dbType, schemaName);
        ObKVTable target = new ObKVTable(targetSchema);
        target.setObjectName(source.getObjectName());

        // An empty family list yields a table with no column families.
        List<LindormHbaseTable.ColumnFamily> columnFamilies = source.getColumnFamilies();
        for (LindormHbaseTable.ColumnFamily cf : columnFamilies) {
            String cfName = cf.getColumnFamilyName();
            // Each family is created in the shared target schema and linked back to the target
            // table before its settings are copied.
            ObKVColumnFamily targetCf = new ObKVColumnFamily(targetSchema);
            targetCf.setTable(target);
            targetCf.setObjectName(cfName);
            targetCf.setTtl(cf.getTtl());
            targetCf.setMaxVersion(cf.getMaxVersion());
            targetCf.setMinVersion(cf.getMinVersion());

            // fill column_type...
            fillObKVTableMeta(targetCf);

            // Families are stored under their object name, which was just set to the source family
            // name.
            target.getColumnFamilyMapping().put(targetCf.getObjectName(), targetCf);
        }

        return target;
    }

    // 创建表需要column及primary，按照cf逐个填充
    private void fillObKVTableMeta(ObKVColumnFamily columnFamily) {
        // The four columns and the primary key are built in the family's schema, so they share it
        // with the family.
        AbstractSchema schema = columnFamily.getSchema();

        // K and Q are varbinary(4096), T is bigint and V is mediumblob, whatever the source
        // family's settings are.
        ObKVColumn columnK = new ObKVColumn(schema);
        columnK.setColumnName("K");
        columnK.setColumnType("varbinary(4096)");
        ObKVColumn columnQ = new ObKVColumn(schema);
        columnQ.setColumnName("Q");
        columnQ.setColumnType("varbinary(4096)");
        ObKVColumn columnT = new ObKVColumn(schema);
        columnT.setColumnName("T");
        columnT.setColumnType("bigint");
        ObKVColumn columnV = new ObKVColumn(schema);
        columnV.setColumnName("V");
        columnV.setColumnType("mediumblob");

        // The key is (K, Q, T) at positions 1 to 3, all ascending; V is left out, so each K/Q/T
        // combination holds one V.
        ObKVPrimary primary = new ObKVPrimary(schema);
        primary.getConstraintColumns().add(new KeyColumn("K", 1, "ASC"));
        primary.getConstraintColumns().add(new KeyColumn("Q", 2, "ASC"));
        primary.getConstraintColumns().add(new KeyColumn("T", 3, "ASC"));

        // Columns are stored under their column names K, Q, T and V.
        columnFamily.getColumnMapping().put(columnK.getColumnName(), columnK);
        columnFamily.getColumnMapping().put(columnQ.getColumnName(), columnQ);
        columnFamily.getColumnMapping().put(columnT.getColumnName(), columnT);
        columnFamily.getColumnMapping().put(columnV.getColumnName(), columnV);

        columnFamily.setPrimaryKey(primary);
    }
}
